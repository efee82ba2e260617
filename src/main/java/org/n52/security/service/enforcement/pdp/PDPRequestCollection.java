package org.n52.security.service.enforcement.pdp;

import java.util.ArrayList;

/**
 * A collection of PDPRequest's.
 * 
 * For an example see class PDPRequest.
 * 
 */
public class PDPRequestCollection extends ArrayList {
  public PDPRequestCollection() {
    super();
  }

  public PDPRequestCollection(PDPRequest pdpRequest) {
    super();
    add(pdpRequest);
  }

  /**
   * Casts the element, so a non-PDPRequest added through ArrayList methods gives
   * ClassCastException.
   */
  public PDPRequest getPDPRequest(int pIndex) {
    return (PDPRequest) (get(pIndex));
  }
}
