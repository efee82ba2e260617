package org.n52.security.service.enforcement.pdp;

import java.util.Iterator;
import java.util.List;

/**
 * Holds one obligation exactly as passed in. The attribute list is stored by reference, so later
 * changes by the caller show up in getAttributeList and toString.
 */
public class Obligation {

  private String           fullFillOn;

  private String           id;

  private List             attributeList;

  /**
   * Constructor:
   * @param fullFillOn - IN - PERMIT or DENY (action should be performed...)
   * @param id - IN    - id of obligation
   * @param attributeList  - IN - attributes determining the performed actions.
   *          Attribute specification:
   *          <obligation ObligationId="csc556:simple-obligation-example:custom-action" 
   *             FulfillOn="Permit">
   *          <attributeAssignment AttributeId="csc556:simple-obligation-example:format">
   *            text/html
   *         </attributeAssignment>
   *         <attributeAssignment AttributeId="csc556:simple-obligation-example:log">
   *            /var/tmp/policy.log
   *         </attributeAssignment>
   *     </obligation>
   */
  public Obligation(String fullFillOn, String id, List attributeList) {
    this.fullFillOn = fullFillOn;
    this.id = id;
    this.attributeList = attributeList;
  }

  public String getFullFillOn() {
    return fullFillOn;
  }

  public String getId() {
    return id;
  }

  public List getAttributeList() {
    return attributeList;
  }

  /**
   * String representation of obligation.
   * @return string representation.
   */
  public String toString() {
    StringBuffer retString;
    retString = new StringBuffer("id:").append(id).
        append(", fulfill on: ").append(fullFillOn).
          append(", attributes:");
    Attribute tAttr;
    // The list must be non-null and hold only Attribute instances, or this throws. Example: id
    // "x", fulfill on "Permit" and two attributes printing as a1 and a2 give "id:x, fulfill on:
    // Permit, attributes: a1 a2".
    Iterator itr = getAttributeList().iterator();
    while (itr.hasNext()) {
      tAttr = (Attribute) itr.next();
      retString.append(" ").append(tAttr.toString());
    }
    return retString.toString();
  }

}
