/*
 * Builds PDP requests for one subject, resource and action, then checks PDPResponse's decision
 * predicates and the text PDPResponseCollection renders. That text includes obligations whose
 * attributes are shown through Attribute.toString as "id=value", separated by spaces.
 */
package org.n52.security.service.enforcement.pdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.security.auth.Subject;

import org.junit.Test;
import org.n52.security.common.authentication.UsernameIDPrincipal;

public class PDPResponseTest {

  private PDPRequest createRequest() {
    Subject lSubject = new Subject();
    lSubject.getPrincipals().add(new UsernameIDPrincipal("alice"));
    return new PDPRequest(new Target(lSubject, "layers/roads", "GetMap"));
  }

  @Test
  public void testResponseWithObligation() {
    List lAttributes = new ArrayList();
    lAttributes.add(new Attribute("format", "text/html"));
    lAttributes.add(new Attribute("log", "/var/tmp/policy.log"));
    PDPResponse lResponse = new PDPResponse(PDPResponse.sDecisionPermit, createRequest(),
        Collections.singletonList(new Obligation("Permit", "x", lAttributes)));
    assertTrue(lResponse.isPermit());
    assertTrue(lResponse.hasObligations());
    // Expected text: a newline, the numbered target with an unknown type, " -> Permit, but: ",
    // then each obligation on a tab-indented line with its ID, fulfill-on value and attributes.
    assertEquals("\n1st PDP request target: Type: [unknown] | Subject:alice | Action: GetMap | Resource: layers/roads"
        + " -> Permit, but: \n\t\tid:x, fulfill on: Permit, attributes: format=text/html log=/var/tmp/policy.log",
        new PDPResponseCollection(lResponse).toString());
  }

  @Test
  public void testDecisions() {
    PDPResponse lDeny = new PDPResponse(PDPResponse.sDecisionDeny, createRequest(), null);
    assertTrue(lDeny.isDeny());
    assertFalse(lDeny.hasObligations());
    assertTrue(lDeny.toString().endsWith(" -> Deny"));
    // A decision string that is not one of the constants, here lower-case "permit", must leave all
    // three predicates false.
    PDPResponse lOther = new PDPResponse("permit", createRequest());
    assertFalse(lOther.isPermit() || lOther.isDeny() || lOther.isUndefined());
    assertTrue(new PDPResponse(PDPResponse.sDecisionUndefined, createRequest()).isUndefined());
    // An empty collection renders as the empty string.
    assertEquals("", new PDPResponseCollection().toString());
  }
}
