package org.n52.security.service.enforcement.interceptor;

/**
 * Thrown by the interception parts, e.g. by a <code>PDPProxy</code> that cannot
 * determine a permit or deny decision.
 */
public class InterceptorException extends Exception {

  public InterceptorException(String pMessage) {
    super(pMessage);
  }
}
