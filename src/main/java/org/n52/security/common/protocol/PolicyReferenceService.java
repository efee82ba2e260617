package org.n52.security.common.protocol;

import javax.naming.Name;

import org.n52.security.common.protocol.artifact.PolicyReference;
import org.n52.security.common.protocol.artifact.PolicyReferenceServiceException;

/**
 * Stores policy references and resolves them.
 */
public interface PolicyReferenceService {

  /** Registers a new reference as valid. */
  public void addReference(PolicyReference pReference) throws PolicyReferenceServiceException;

  /** Returns the PolicyReference of the reference string, or null if unknown. */
  public PolicyReference resolveReference(String pReference);

  /** Returns the references to the passed path. */
  public PolicyReference[] getReferences(Name pName);

  /** Deletes the reference. */
  public void deleteReference(String pReference);
}
