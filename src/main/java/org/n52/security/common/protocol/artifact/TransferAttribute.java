package org.n52.security.common.protocol.artifact;

/**
 * A named attribute of a Transferable, such as a header of an HTTP message.
 */
public class TransferAttribute {

    private String mName;

    private Object mValue;

    public TransferAttribute(String pName, Object pValue)
    {
        mName = pName;
        mValue = pValue;
    }

    public String getName()
    {
        return mName;
    }

    public Object getValue()
    {
        return mValue;
    }
}
