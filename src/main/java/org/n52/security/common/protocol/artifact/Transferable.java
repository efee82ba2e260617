package org.n52.security.common.protocol.artifact;

/**
 * A message that can be transferred between the services: a payload with attributes.
 */
public interface Transferable {

    /**
     * @param pName name of the attribute, e.g. "Content-Type"
     * @return the attribute of that name, or null if this Transferable does not carry it
     */
    public TransferAttribute getAttribute(String pName);

    /**
     * @return the content of this Transferable
     */
    public Payload getPayload();
}
