package org.n52.security.service.enforcement.servicerequest;

/**
 * Helper class for the QueryStringPayload Map storing all keys of the
 * query string parameters.
 * 
 * Keys must be case insensitive as defined in specifications such as WFS.
 */
public class Key {
  
  /**
   * Must not be null, because hashCode dereferences it.
   */
  private String mKey;
  
  /**
   * Constructs a new Key instance whose equals(Object) and hashCode()
   * methods ignore the case of the wrapped String.
   */
  public Key(String pKey) {
    mKey = pKey;
  }
  
  /**
   * @return The wrapped String instance.
   */
  public String getKey() {
    return mKey;
  }
  
  /**
   * @param pKey The new String instance used as key.
   */
  public void setKey(String pKey) {
    // Changing the key of an instance already used in a map changes its hashCode, so the map may
    // no longer find that entry.
    mKey = pKey;
  }

  public boolean equals(Object pOther) {
    if (this == pOther) {
      return true;
    }
    if (!(pOther instanceof Key)) {
      return false;
    }
    return ((Key)pOther).getKey().equalsIgnoreCase(this.getKey());
  }
  
  public int hashCode() {
    // Upper-casing keeps the hash in step with the case-insensitive equals, so "Service" and
    // "SERVICE" share a bucket.
    return mKey.toUpperCase().hashCode();
  }
  
  public String toString() {
    return mKey;
  }
}
