/*
 * Stand-in for Policy of Sun's XACML implementation, which no package registry serves here.
 * It holds only its ID: no rules and no XACML evaluation.
 */
package com.sun.xacml;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XACML Policy.
 */
public class Policy extends AbstractPolicy {

  public Policy(URI pId) {
    super(pId);
  }

  /**
   * Reads a Policy element.
   */
  public static Policy getInstance(Node pRoot) {
    return new Policy(URI.create(((Element) pRoot).getAttribute("PolicyId")));
  }

  public void encode(OutputStream pOutput) throws IOException {
    write(pOutput, "<Policy xmlns=\"" + XACML_NS + "\" PolicyId=\"" + getEncodedId() + "\"/>");
  }
}
