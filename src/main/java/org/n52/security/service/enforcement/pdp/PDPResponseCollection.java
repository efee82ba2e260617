/*
 * Holds PDP responses in list order, so each position matches a request's position; getPDPResponse
 * casts the element back to PDPResponse.
 */
package org.n52.security.service.enforcement.pdp;

import java.util.ArrayList;

public class PDPResponseCollection extends ArrayList {
  public PDPResponseCollection() {
    super();
  }

  public PDPResponseCollection(PDPResponse pdpResponse) {
    super();
    add(pdpResponse);
  }

  public PDPResponse getPDPResponse(int pIndex) {
    return (PDPResponse) (get(pIndex));
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    StringBuffer lRet = new StringBuffer();
    // Each response starts on its own line, so an empty collection yields an empty string.
    for (int i=0; i<size(); i++) {
    	lRet.append("\n").append((PDPResponse) get(i));
    }
    return lRet.toString();
  }
}
