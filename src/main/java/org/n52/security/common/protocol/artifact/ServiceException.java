package org.n52.security.common.protocol.artifact;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Exception of a service that is answered to the client as an exception report.
 */
public class ServiceException extends Exception {

    private String mCode;

    /**
     * @param pMessage the text of the exception
     * @param pCode the exception code, e.g. "InvalidFormat"
     */
    public ServiceException(String pMessage, String pCode)
    {
        super(pMessage);
        mCode = pCode;
    }

    /**
     * @return a text/xml ServiceExceptionReport holding the code and the message
     */
    public Transferable getAsTransferable() throws Exception
    {
        Document lDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element lReport = lDoc.createElement("ServiceExceptionReport");
        lReport.setAttribute("version", "1.1.0");
        Element lException = lDoc.createElement("ServiceException");
        lException.setAttribute("code", mCode);
        lException.setTextContent(getMessage());
        lReport.appendChild(lException);
        lDoc.appendChild(lReport);
        return new DocumentPayload(lDoc).getAsTransferable();
    }
}
