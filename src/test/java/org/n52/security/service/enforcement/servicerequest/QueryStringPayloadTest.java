/*
 * Checks how QueryStringPayload parses a query string, finds parameters by name regardless of
 * case, and splits comma lists. It also checks editing and that the rebuilt string keeps the
 * original key spelling and order.
 */
package org.n52.security.service.enforcement.servicerequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;

public class QueryStringPayloadTest {

  @Test
  public void testParseChangeAndRebuild() throws Exception {
    QueryStringPayload lPayload = new QueryStringPayload("service=WFS&Request=GetFeature&typeName=a,b");
    assertEquals("WFS", lPayload.getParameterValue("SERVICE"));
    assertArrayEquals(new String[] {"a", "b"}, lPayload.getParameterValues("TYPENAME"));
    lPayload.replaceParameter("REQUEST", "DescribeFeatureType");
    lPayload.addParameter("version", "1.1.0");
    String lExpected = "service=WFS&Request=DescribeFeatureType&typeName=a,b&version=1.1.0";
    assertEquals(lExpected, lPayload.toString());
    assertEquals(4, lPayload.size());
    assertEquals(lExpected, new BufferedReader(new InputStreamReader(lPayload.getAsStream())).readLine());
  }

  @Test
  public void testParsingRules() {
    // Trace of the parse: "A=2" overwrites "a=1" under the first spelling. "flag" has no "=" and
    // is dropped. "k=" keeps an empty value. "serv=ice=op" splits only at the first "=". "m=x,,y,"
    // keeps its empty items, the trailing one included.
    QueryStringPayload lPayload = new QueryStringPayload("a=1&flag&A=2&k=&serv=ice=op&m=x,,y,");
    assertEquals("a=2&k=&serv=ice=op&m=x,,y,", lPayload.toString());
    assertNull(lPayload.getParameterValue("flag"));
    // An empty value and an absent parameter both give a zero-length array, not null.
    assertEquals(0, lPayload.getParameterValues("k").length);
    assertEquals(0, lPayload.getParameterValues("missing").length);
    assertArrayEquals(new String[] {"x", "", "y", ""}, lPayload.getParameterValues("M"));
    assertEquals("", new QueryStringPayload("").toString());
  }
}
