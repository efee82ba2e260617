package org.n52.security.common.protocol.artifact;

import java.util.HashMap;
import java.util.Map;

/**
 * Transferable holding its attributes by name.
 */
public class TransferableImpl implements Transferable {

    private Map mAttributes = new HashMap();

    private Payload mPayload;

    public TransferAttribute getAttribute(String pName)
    {
        return (TransferAttribute) mAttributes.get(pName);
    }

    /**
     * Sets the attribute of the passed name, replacing one set before.
     */
    public void setAttribute(String pName, Object pValue)
    {
        mAttributes.put(pName, new TransferAttribute(pName, pValue));
    }

    public Payload getPayload()
    {
        return mPayload;
    }

    public void setPayload(Payload pPayload)
    {
        mPayload = pPayload;
    }
}
