/*
 * Serves the authentication service over HTTP. init loads the configuration from a fixed path and
 * builds the service once; the config and service fields are then shared by every request. GET and
 * POST both go through processRequest, which picks an operation from the REQUEST parameter and
 * passes the resulting document to writeTransferable, which copies its headers and payload into
 * the response. A ServiceException is turned into an error document and written like a normal
 * result. Any other exception reaches doGet or doPost, which log it and send HTTP 500.
 */
package org.n52.security.service.authentication.binding;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.n52.security.common.authentication.AuthenticationMethod;
import org.n52.security.common.authentication.Credential;
import org.n52.security.common.authentication.CredentialFactory;
import org.n52.security.common.authentication.SessionIDCredential;
import org.n52.security.common.protocol.artifact.ServiceException;
import org.n52.security.common.protocol.artifact.TransferAttribute;
import org.n52.security.common.protocol.artifact.Transferable;
import org.n52.security.service.authentication.AuthenticationServiceConfiguration;
import org.n52.security.service.authentication.AuthenticationServiceImpl;

/**
 * Servlet frontend to HTTP binding of the Web Authentication Service
 */
public class AuthenticationServiceServlet extends HttpServlet {
    
    private static Logger sLogger = Logger.getLogger(AuthenticationServiceServlet.class);


    /**
     * WAS instance
     */
    private AuthenticationServiceImpl authNServ;

    /**
     * Config instance
     */
    private AuthenticationServiceConfiguration authNServConfig;


    /**
     * Returns a short description of the servlet.
     */
    @Override
	public String getServletInfo() 
    {
        return "Web Authentication Service 1.0";
    }


    // Methods //////////////////////////////////////////////////////////////////


    /**
     * Initialize servlet.
     */
    @Override
	public void init(ServletConfig config) throws ServletException 
    {
        // This must run first so that the base servlet keeps the config and getServletConfig works
        // afterwards.
        super.init(config);

        try {
            // Any failure in loading or construction is rethrown as a ServletException, so the
            // container does not put the servlet into service.
            authNServConfig = AuthenticationServiceConfiguration.load("/conf/as/");
            // The configuration is also kept in a field because GetSession reads its
            // authentication module directly.
            authNServ = new AuthenticationServiceImpl(authNServConfig);
            sLogger.info("\n--------------------- Initializing Web Authentication Service [SUCCESS]");
        } catch (Exception ex) {
            String lLogMessage = "--------------------- Initializing Web Authentication Service [FAILED]";
            sLogger.fatal(lLogMessage, ex);
            throw new ServletException("Could not initialize WAS servlet.", ex);
        }
    }


    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
        try {
           // Exceptions other than ServiceException are logged here and answered with an error
           // status.
           processRequest(request, response);
        } catch (Exception ex) {
            String lLogMessage = "Unexpected error during request: ";
            sLogger.error(lLogMessage, ex);
            // The exception's message is appended to the status text sent to the client.
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, lLogMessage + ex.getMessage());
        }
    }


    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
           // Parameters are read with getParameter, so form-encoded POST bodies reach the same
           // dispatch as GET query strings.
           processRequest(request, response);
        } catch (Exception ex) {
            String lLogMessage = "Unexpected error during request: ";
            sLogger.error(lLogMessage, ex);
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, lLogMessage + ex.getMessage());
        }
    }


    /**
     * Dispatches the request to the operation named by the REQUEST parameter
     * and writes the resulting document, if any, to the response.
     */
    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // sends the request to the related doing method
        String reqType = request.getParameter("REQUEST");
        // This is null for a request without a query string, such as a plain form POST, hence the
        // guard before masking.
        String lLogQuery = request.getQueryString();
        // Example: "REQUEST=GetSession&CREDENTIALS=abc&METHOD=m" is logged as
        // "REQUEST=GetSession&CREDENTIALS=***&METHOD=m".
        if (lLogQuery != null) {
            // keep credentials and session ids out of the log
            lLogQuery = lLogQuery.replaceAll("(^|&)(CREDENTIALS|SESSIONID)=[^&]*", "$1$2=***");
        }
        sLogger.info("incoming request " + lLogQuery);
        sLogger.info("operation: " + reqType);



        // The CloseSession and Authenticate branches never assign this, so for them nothing is
        // written and the response has no body.
        Transferable doc = null;
        try {
            if (reqType == null) {
                    doc = new ServiceException("Missing REQUEST parameter","InvalidFormat").getAsTransferable();
            } else {
                // Operation names are compared case-insensitively, so "getcapabilities" selects
                // this branch too.
                if (reqType.equalsIgnoreCase("GetCapabilities")) {
                    sLogger.debug("Perfoming GetCapabilities");
                    String lServiceParam = request.getParameter("SERVICE");
                    if (lServiceParam == null) {
                        doc = new ServiceException("Missing SERVICE parameter", "InvalidFormat").getAsTransferable();
                    } else {
                        if (lServiceParam.equalsIgnoreCase("Authentication")) {
                            // The first argument is fixed at "1.1". The client's VERSION is passed
                            // as it is, and is null when absent.
                            doc = authNServ.getCapabilities("1.1", request.getParameter("VERSION")).getAsTransferable();
                        } else {
                            doc = new ServiceException("Wrong SERVICE parameter value '" +lServiceParam + "'. Should be 'Authentication'.", "InvalidFormat").getAsTransferable();
                        }
                    }
                } else {
                    if (reqType.equalsIgnoreCase("GetSession")) {
                        sLogger.debug("Perfoming GetSession");

                        // create the credential
                        AuthenticationMethod lAuthnMethod = authNServConfig.getAuthenticationModule().getAuthenticationMethod(request.getParameter("METHOD"));
                        // getAuthenticationMethod returns null for a METHOD that no configured
                        // method has as its URN. That null is handed on to the factory, and
                        // CREDENTIALS may also be null.
                        Credential credential = CredentialFactory.createCredential(lAuthnMethod, request.getParameter("CREDENTIALS"));

                        // A null credential is reported as an unknown method. Throwing lets the
                        // catch below turn it into an error document.
                        if (credential == null) {
                            throw new ServiceException("Unknown authentication method urn", "InvalidFormat");
                        } else {
                            doc = authNServ.getSession(request.getParameter("VERSION"), credential).getAsTransferable();
                        }
                    } else {
                        if (reqType.equalsIgnoreCase("GetSAMLResponse")) {
                            sLogger.debug("Perfoming GetSAMLResponse");
                            // A missing SESSIONID is wrapped as null.
                            doc = authNServ.getSAMLResponse("1.1", new SessionIDCredential(request.getParameter("SESSIONID"))).getAsTransferable();
                        } else {
                            if (reqType.equalsIgnoreCase("CloseSession")) {
                                sLogger.debug("Perfoming CloseSession");
                                // closeSession returns nothing, so no document is produced.
                                authNServ.closeSession("1.1", request.getParameter("SESSIONID"));
                            } else {
                                // Authenticate is recognised so that it does not fall through to
                                // the invalid-request error, but it produces no document.
                                if (reqType.equalsIgnoreCase("Authenticate")) {
                                } else {
                                    // The error text echoes the full query string. When there is
                                    // none, the concatenation yields "?null".
                                    doc = new ServiceException("Invalid Request: ?"+request.getQueryString()
                                        ,"InvalidFormat").getAsTransferable();
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (ServiceException se) {
            // Only ServiceException is handled here. Its document is written as an ordinary
            // response rather than as an HTTP error status.
            sLogger.warn("Service request caused ServiceException: " + se.getMessage(), se);
            doc = se.getAsTransferable();
        }


        if (doc != null) { // synchroneous request

            writeTransferable(doc, response);
        }
    }


    /**
     * Writes information delivered by received Transferable to the client
     */
    private void writeTransferable(Transferable pTransferable, HttpServletResponse pResp)
    {
        // Each of the three attributes is copied only if present. Headers are added before
        // writeStream because they cannot change once the body has been committed.
        addHeader(pResp, pTransferable.getAttribute("Content-Type"));
        addHeader(pResp, pTransferable.getAttribute("Content-Encoding"));
        addHeader(pResp, pTransferable.getAttribute("Cookie"));
        writeStream(pResp, pTransferable);
    }



    /**
     * Adds the specified attribute to the header of the servlet's response.
     * @param pResp the response of the Servlet
     * @param pAttribute the attribute to add to the header
     */
    private void addHeader(HttpServletResponse pResp, TransferAttribute pAttribute)
    {
        if (pAttribute == null) {
            return;
        }
        // The value is cast to String. A value of another type throws ClassCastException, which
        // propagates up to doGet or doPost and becomes a 500.
        pResp.addHeader(pAttribute.getName(), (String) pAttribute.getValue());
    }


    /**
     * Writes the stream contained in the specified Transferable to the output stream of the specified
     * HttpServletResponse.
     * @param pResp the http response
     * @param pTransferable the transferable
     */
    private void writeStream(HttpServletResponse pResp, Transferable pTransferable)
    {
        OutputStream lOutStream  = null;
        InputStream  lInStream   = null;
        try {
            lOutStream = pResp.getOutputStream();
            lInStream = pTransferable.getPayload().getAsStream();
            // The payload is copied in 256-byte chunks until read returns -1. For example, 600
            // bytes are written as 256, 256 and 88.
            byte lBuffer[] = new byte[256];
            int lLen = -1;
            while ((lLen = lInStream.read(lBuffer)) != -1) {
                lOutStream.write(lBuffer, 0, lLen);
            }
        } catch (IOException ioe) {
            // I/O errors are logged and not rethrown, so the 500 handler in doGet and doPost never
            // sees them, and the client may receive a truncated body.
            sLogger.error("Error while writing service response to stream", ioe);
        } finally {
            // Close errors are ignored so that both streams get a close attempt.
            // A stream that was never obtained is skipped.
            try { if (lOutStream != null) { lOutStream.flush(); lOutStream.close(); } } catch (IOException ex) {}
            try { if (lInStream != null) { lInStream.close(); } } catch (IOException ex) {}
        }
    }

}
