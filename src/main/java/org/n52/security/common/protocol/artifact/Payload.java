package org.n52.security.common.protocol.artifact;

import java.io.InputStream;
import java.util.Iterator;

/**
 * The content carried by a Transferable, made of one or more parts.
 */
public interface Payload {

    /**
     * @return an Iterator over the parts of this payload.
     */
    public Iterator iterator();

    /**
     * @return the number of parts of this payload.
     */
    public int size();

    /**
     * @return the payload as it is sent over the wire.
     */
    public InputStream getAsStream();
}
