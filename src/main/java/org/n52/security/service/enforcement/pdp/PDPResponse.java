package org.n52.security.service.enforcement.pdp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  A PDPResponse is a PEP-agnostic way of transmitting the PDP's decision
 *  to the PEP and the obligations.
 *
 *  A response can be permit, deny or undefined. In addition, any number of
 *  obligations may accompany the decision.
 *
 *  <Response>
 *
 *  <Result>...</Result>
 *
 *  <Obligation ObligationId="...">...</Obligation>
 *
 *  </Response>
 *
 */
public class PDPResponse {

  public static final String     sDecisionPermit = "Permit";

  public static final String     sDecisionDeny = "Deny";

  public static final String     sDecisionUndefined = "Undefined";

  private String                 decision;
  private List                   obligations;
  private PDPRequest             request;


  public PDPResponse(String decision, PDPRequest request, List obligations) {

    this.decision = decision;

    // check obligations
    this.obligations = obligations;
    // Turning null into an empty list lets hasObligations and toString iterate without null
    // checks.
    if ( this.obligations == null )
      this.obligations = new ArrayList();

    this.request = request;
  }

  public PDPResponse(String decision, PDPRequest request) {

    this.decision = decision;
    this.obligations = new ArrayList();
    this.request = request;
  }

  public String getDecision() {

    return this.decision;
  }

  /**
   * Returns obligation list.
   *
   * @return  the list of obligations
   */
  public List getObligations() {

    return this.obligations;
  }

  /**
   * Returns true if there are obligations defined in this collection.
   * @return <code>true</code> if at least one obligation exists,
   *         <code>false</code> otherwise.
   */
  public boolean hasObligations() {
    if (getObligations().size() >= 1)
      return true;
    return false;
  }

  public PDPRequest getRequest() {

    return this.request;
  }

  /**
   *  A permit decision means that the access can be enforced.
   *
   * @return  true if the current decision is PERMIT, false otherwhise
   */
  public boolean isPermit() {
    // This is an exact, case-sensitive match against "Permit". A null decision throws
    // NullPointerException here and in isDeny and isUndefined. A decision matching none of the
    // three constants makes all three return false.
    return this.decision.equals(sDecisionPermit);
  }

  /**
   *
   * @return  true if the current decision is DENY, false otherwhise
   */
  public boolean isDeny() {
    return this.decision.equals(sDecisionDeny);
  }

  /**
   *
   * @return  true if the current decision is UNDEFINED, false otherwhise
   */
  public boolean isUndefined() {
    return this.decision.equals(sDecisionUndefined);
  }

  public String toString() {
    StringBuffer lResponse = new StringBuffer();
    // The request must be non-null. Example: a Permit with one obligation prints the request, then
    // " -> Permit, but: ", then the obligation on a new tab-indented line.
    lResponse.append(request.toString());
    lResponse.append(" -> ").append(decision);

    if (hasObligations()) {
      lResponse.append(", but: ");
      Iterator iter = getObligations().iterator();
      while (iter.hasNext()) {
        // Every obligation element must be an Obligation, or this cast throws.
        Obligation tObli = (Obligation) iter.next();
        lResponse.append("\n\t\t").append(tObli);
      }
    }
    return lResponse.toString();
  }
}
