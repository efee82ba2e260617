package org.n52.security.util;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers for reading configuration XML.
 */
public class XMLUtils {

    private XMLUtils()
    {
    }

    /**
     * Reads <code>&lt;Parameter name="key"&gt;value&lt;/Parameter&gt;</code> elements.
     * @param pParameterNodes the Parameter elements
     * @return a Map of each parameter's name to its text
     */
    public static Map getParameters(NodeList pParameterNodes)
    {
        Map lParameters = new HashMap();
        for (int i = 0; i < pParameterNodes.getLength(); i++) {
            Element tParameter = (Element) pParameterNodes.item(i);
            lParameters.put(tParameter.getAttribute("name"), tParameter.getTextContent().trim());
        }
        return lParameters;
    }
}
