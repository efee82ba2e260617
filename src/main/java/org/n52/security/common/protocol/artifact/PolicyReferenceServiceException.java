package org.n52.security.common.protocol.artifact;

/**
 * Thrown when a policy reference service cannot store a reference.
 */
public class PolicyReferenceServiceException extends Exception {

  public PolicyReferenceServiceException(String pMessage) {
    super(pMessage);
  }
}
