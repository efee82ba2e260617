package org.n52.security.util;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates XPath expressions against one DOM node.
 */
public class XPathHelper {

    private Node mNode;

    private XPath mXPath = XPathFactory.newInstance().newXPath();

    /**
     * @param pNode the node the expressions are evaluated against
     */
    public XPathHelper(Node pNode)
    {
        mNode = pNode;
    }

    /**
     * @return the string value of the expression, or null if it is empty, e.g. for a missing attribute
     */
    public String querySimpleXPath(String pExpression) throws XPathExpressionException
    {
        String lResult = mXPath.evaluate(pExpression, mNode);
        return lResult.length() == 0 ? null : lResult;
    }

    /**
     * @return the nodes the expression selects
     */
    public NodeList queryXPath(String pExpression) throws XPathExpressionException
    {
        return (NodeList) mXPath.evaluate(pExpression, mNode, XPathConstants.NODESET);
    }
}
