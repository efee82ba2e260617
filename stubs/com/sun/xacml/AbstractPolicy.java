/*
 * Stand-in for AbstractPolicy of Sun's XACML implementation, which no package registry serves here.
 * It holds only what this project calls: a policy's ID and its encoding as an XACML element.
 * It does no XACML evaluation.
 */
package com.sun.xacml;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

/**
 * A Policy, PolicySet or PolicyReference, identified by a URI.
 */
public abstract class AbstractPolicy {

  /** Namespace of XACML 1.0 policies */
  public static final String XACML_NS = "urn:oasis:names:tc:xacml:1.0:policy";

  private URI mId;

  protected AbstractPolicy(URI pId) {
    mId = pId;
  }

  public URI getId() {
    return mId;
  }

  /**
   * Writes this policy as its XACML element, in UTF-8.
   */
  public abstract void encode(OutputStream pOutput) throws IOException;

  /**
   * Writes the text to the stream in UTF-8.
   */
  protected static void write(OutputStream pOutput, String pText) throws IOException {
    pOutput.write(pText.getBytes("UTF-8"));
  }

  /**
   * @return the ID as XML attribute text; of the characters a URI may hold only "&amp;" needs escaping
   */
  protected String getEncodedId() {
    return mId.toString().replaceAll("&", "&amp;");
  }
}
