/*
 * Stand-in for PolicyReference of Sun's XACML implementation, which no package registry serves here.
 * It holds only the referenced policy's ID: it resolves nothing.
 */
package com.sun.xacml;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

/**
 * A reference to a Policy by its ID.
 */
public class PolicyReference extends AbstractPolicy {

  public PolicyReference(URI pReference) {
    super(pReference);
  }

  public void encode(OutputStream pOutput) throws IOException {
    write(pOutput, "<PolicyIdReference xmlns=\"" + XACML_NS + "\">" + getEncodedId() + "</PolicyIdReference>");
  }
}
