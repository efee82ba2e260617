package org.n52.security.service.enforcement.pdp;

/**
 * An attribute assignment of an <code>Obligation</code>: an attribute ID and its value,
 * e.g. "csc556:simple-obligation-example:format" and "text/html".
 */
public class Attribute {

  private String mId;

  private String mValue;

  public Attribute(String pId, String pValue) {
    mId = pId;
    mValue = pValue;
  }

  /**
   * @return "id=value"
   */
  public String toString() {
    return new StringBuffer(mId).append("=").append(mValue).toString();
  }
}
