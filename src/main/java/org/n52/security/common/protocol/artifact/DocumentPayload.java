package org.n52.security.common.protocol.artifact;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Payload holding one document as bytes, such as a service response.
 */
public class DocumentPayload implements Payload {

    /** Content type of the documents built by the services */
    public static final String XML_CONTENT_TYPE = "text/xml";

    private byte[] mDocument;

    /**
     * Creates a new instance holding the passed bytes.
     * @param pDocument the document's bytes
     */
    public DocumentPayload(byte[] pDocument)
    {
        mDocument = pDocument;
    }

    /**
     * Creates a new instance holding the passed DOM node serialized as UTF-8 XML.
     * @param pDocument the document to serialize
     * @throws TransformerException if the node cannot be serialized
     */
    public DocumentPayload(Node pDocument) throws TransformerException
    {
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(pDocument), new StreamResult(lOut));
        mDocument = lOut.toByteArray();
    }

    /**
     * @return an Iterator over the single part, the document's bytes
     */
    public Iterator iterator()
    {
        return Collections.singletonList(mDocument).iterator();
    }

    /**
     * @return 1, the document being the only part
     */
    public int size()
    {
        return 1;
    }

    public InputStream getAsStream()
    {
        return new ByteArrayInputStream(mDocument);
    }

    /**
     * @return this document as a text/xml Transferable
     */
    public Transferable getAsTransferable()
    {
        TransferableImpl lTransferable = new TransferableImpl();
        lTransferable.setAttribute("Content-Type", XML_CONTENT_TYPE);
        lTransferable.setPayload(this);
        return lTransferable;
    }
}
