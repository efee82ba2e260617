package org.n52.security.service.authentication;

import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.n52.security.common.authentication.AuthenticationMethod;
import org.n52.security.common.authentication.Credential;
import org.n52.security.common.authentication.SessionIDCredential;
import org.n52.security.common.authentication.UsernameIDPrincipal;
import org.n52.security.common.protocol.artifact.DocumentPayload;
import org.n52.security.common.protocol.artifact.ServiceException;
import org.n52.security.common.protocol.artifact.SessionInfo;
import org.n52.security.service.common.loginmodule.SessionHandler;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The Web Authentication Service: authenticates users into sessions and answers
 * SAML assertions about them.
 */
public class AuthenticationServiceImpl {

    private static Logger sLogger = Logger.getLogger(AuthenticationServiceImpl.class);

    private static final String SAML_PROTOCOL_NS = "urn:oasis:names:tc:SAML:1.0:protocol";

    private static final String SAML_ASSERTION_NS = "urn:oasis:names:tc:SAML:1.0:assertion";

    /** The operations the servlet answers */
    private static final String[] OPERATIONS = {"GetCapabilities", "GetSession", "GetSAMLResponse", "CloseSession"};

    private AuthenticationServiceConfiguration mConfig;

    public AuthenticationServiceImpl(AuthenticationServiceConfiguration pConfig)
    {
        mConfig = pConfig;
    }

    /**
     * @param pServiceVersion version of this service
     * @param pClientVersion version the client asked for, may be null
     * @return the capabilities: service type and version, operations and authentication methods
     */
    public DocumentPayload getCapabilities(String pServiceVersion, String pClientVersion) throws Exception
    {
        Document lDoc = newDocument();
        Element lCapabilities = appendElement(lDoc, null, "WAS_Capabilities", null);
        lCapabilities.setAttribute("version", pServiceVersion);
        Element lIdentification = appendElement(lCapabilities, null, "ServiceIdentification", null);
        appendElement(lIdentification, null, "ServiceType", "Authentication");
        appendElement(lIdentification, null, "ServiceTypeVersion", pServiceVersion);
        Element lOperations = appendElement(lCapabilities, null, "OperationsMetadata", null);
        for (int i = 0; i < OPERATIONS.length; i++) {
            appendElement(lOperations, null, "Operation", null).setAttribute("name", OPERATIONS[i]);
        }
        Element lMethodList = appendElement(lCapabilities, null, "SupportedAuthenticationMethodList", null);
        AuthenticationMethod[] lMethods = mConfig.getAuthenticationModule().getAuthenticationMethods();
        for (int i = 0; i < lMethods.length; i++) {
            appendElement(lMethodList, null, "SupportedAuthenticationMethod", null).setAttribute("method", lMethods[i].getURN());
        }
        return new DocumentPayload(lDoc);
    }

    /**
     * Authenticates the credential and opens a session for the subject.
     * @return a document holding the new session's ID in its SessionID element
     * @throws ServiceException if the authentication fails
     */
    public DocumentPayload getSession(String pVersion, Credential pCredential) throws Exception
    {
        String lMethod = pCredential.getAuthenticationMethod().getURN();
        Subject lSubject;
        try {
            lSubject = mConfig.getAuthenticationModule().authenticate(lMethod, Collections.singletonList(pCredential));
        } catch (LoginException e) {
            sLogger.info("Authentication failed: " + e.getMessage());
            throw new ServiceException("Authentication failed: " + e.getMessage(), "AuthenticationFailed");
        }
        SessionInfo lSession = new SessionInfo(UUID.randomUUID().toString(), lSubject, lMethod, new Date());
        SessionHandler.addSession(lSession);

        Document lDoc = newDocument();
        appendElement(appendElement(lDoc, null, "SessionInfo", null), null, "SessionID", lSession.getID());
        return new DocumentPayload(lDoc);
    }

    /**
     * @return a SAML 1.1 Response asserting the authentication of the session's subject
     * @throws ServiceException if the session is unknown
     */
    public DocumentPayload getSAMLResponse(String pVersion, SessionIDCredential pCredential) throws Exception
    {
        SessionInfo lSession = getSessionInfo(pCredential.getSessionID());
        Principal lUser = (Principal) lSession.getSubject().getPrincipals(UsernameIDPrincipal.class).iterator().next();
        String lNow = formatInstant(new Date());

        Document lDoc = newDocument();
        Element lResponse = appendElement(lDoc, SAML_PROTOCOL_NS, "samlp:Response", null);
        setSAMLHeader(lResponse, "ResponseID", lNow);
        Element lStatus = appendElement(lResponse, SAML_PROTOCOL_NS, "samlp:Status", null);
        appendElement(lStatus, SAML_PROTOCOL_NS, "samlp:StatusCode", null).setAttribute("Value", "samlp:Success");

        Element lAssertion = appendElement(lResponse, SAML_ASSERTION_NS, "saml:Assertion", null);
        setSAMLHeader(lAssertion, "AssertionID", lNow);
        lAssertion.setAttribute("Issuer", "Web Authentication Service");
        Element lStatement = appendElement(lAssertion, SAML_ASSERTION_NS, "saml:AuthenticationStatement", null);
        lStatement.setAttribute("AuthenticationMethod", lSession.getAuthenticationMethod());
        lStatement.setAttribute("AuthenticationInstant", formatInstant(lSession.getAuthenticationInstant()));
        Element lSubject = appendElement(lStatement, SAML_ASSERTION_NS, "saml:Subject", null);
        appendElement(lSubject, SAML_ASSERTION_NS, "saml:NameIdentifier", lUser.getName());
        return new DocumentPayload(lDoc);
    }

    /**
     * Removes the session from the current sessions.
     * @throws ServiceException if the session is unknown
     */
    public void closeSession(String pVersion, String pSessionID) throws ServiceException
    {
        SessionHandler.removeSession(getSessionInfo(pSessionID).getID());
    }

    /**
     * @return the current session of the ID
     * @throws ServiceException if the ID is missing or not of a current session
     */
    private SessionInfo getSessionInfo(String pSessionID) throws ServiceException
    {
        SessionInfo lSession = (pSessionID == null) ? null : SessionHandler.getSession(pSessionID);
        if (lSession == null) {
            throw new ServiceException("Unknown or missing session ID", "InvalidParameterValue");
        }
        return lSession;
    }

    /** Sets the version, ID and issue instant that SAML responses and assertions carry. */
    private static void setSAMLHeader(Element pElement, String pIDAttribute, String pIssueInstant)
    {
        pElement.setAttribute("MajorVersion", "1");
        pElement.setAttribute("MinorVersion", "1");
        pElement.setAttribute(pIDAttribute, "_" + UUID.randomUUID());
        pElement.setAttribute("IssueInstant", pIssueInstant);
    }

    /** @return the instant as an xsd:dateTime in UTC */
    private static String formatInstant(Date pInstant)
    {
        SimpleDateFormat lFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        lFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return lFormat.format(pInstant);
    }

    private static Document newDocument() throws Exception
    {
        DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
        lFactory.setNamespaceAware(true);
        return lFactory.newDocumentBuilder().newDocument();
    }

    /**
     * Appends a new element, with the text if it is not null, to the parent node.
     * @return the new element
     */
    private static Element appendElement(Node pParent, String pNamespace, String pName, String pText)
    {
        Document lDoc = (pParent instanceof Document) ? (Document) pParent : pParent.getOwnerDocument();
        Element lElement = lDoc.createElementNS(pNamespace, pName);
        if (pText != null) {
            lElement.setTextContent(pText);
        }
        pParent.appendChild(lElement);
        return lElement;
    }
}
