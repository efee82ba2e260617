/*
 * Stand-in for PolicySet of Sun's XACML implementation, which no package registry serves here.
 * It holds only its ID and its children: no XACML evaluation.
 */
package com.sun.xacml;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XACML PolicySet holding Policies and PolicySets.
 */
public class PolicySet extends AbstractPolicy {

  private List mChildren;

  /**
   * @param pId the PolicySetId
   * @param pChildren the AbstractPolicy children, in order
   */
  public PolicySet(URI pId, List pChildren) {
    super(pId);
    mChildren = pChildren;
  }

  public List getChildren() {
    return mChildren;
  }

  /**
   * Reads a PolicySet element of a namespace-aware DOM, with its Policy and PolicySet children.
   */
  public static PolicySet getInstance(Node pRoot) {
    List lChildren = new ArrayList();
    NodeList lNodes = pRoot.getChildNodes();
    for (int i = 0; i < lNodes.getLength(); i++) {
      Node tNode = lNodes.item(i);
      if ("PolicySet".equals(tNode.getLocalName())) {
        lChildren.add(getInstance(tNode));
      } else if ("Policy".equals(tNode.getLocalName())) {
        lChildren.add(Policy.getInstance(tNode));
      }
    }
    return new PolicySet(URI.create(((Element) pRoot).getAttribute("PolicySetId")), lChildren);
  }

  public void encode(OutputStream pOutput) throws IOException {
    write(pOutput, "<PolicySet xmlns=\"" + XACML_NS + "\" PolicySetId=\"" + getEncodedId() + "\">");
    Iterator iter = mChildren.iterator();
    while (iter.hasNext()) {
      ((AbstractPolicy) iter.next()).encode(pOutput);
    }
    write(pOutput, "</PolicySet>");
  }
}
