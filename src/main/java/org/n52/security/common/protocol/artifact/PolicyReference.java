package org.n52.security.common.protocol.artifact;

import java.io.Serializable;
import java.util.Date;

import javax.naming.Name;

/**
 * A reference string that stands for the policy bound to a path, valid until its expiration.
 */
public class PolicyReference implements Serializable {

  private String mReference;

  private Name mPath;

  private Date mExpiration;

  /**
   * @param pReference the unique reference string
   * @param pPath path of the referenced policy
   * @param pExpiration instant from which the reference is no longer valid
   */
  public PolicyReference(String pReference, Name pPath, Date pExpiration) {
    mReference = pReference;
    mPath = pPath;
    mExpiration = pExpiration;
  }

  public String getReference() {
    return mReference;
  }

  public Name getPath() {
    return mPath;
  }

  public Date getExpiration() {
    return mExpiration;
  }
}
