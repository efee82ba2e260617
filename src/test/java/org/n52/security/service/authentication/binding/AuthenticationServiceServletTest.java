/*
 * Starts the authentication servlet once per class in an embedded Jetty on a loopback port, then
 * sends HTTP GET queries and checks the XML answers by substring. The helper get reads the whole
 * body and checks its content type; getSessionID builds a password GetSession on top of get and
 * pulls out the session ID. All tests share one server and its session state, so each test that
 * needs a session opens its own.
 */
package org.n52.security.service.authentication.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sends HTTP requests to the servlet in embedded Jetty with the shipped configuration.
 */
public class AuthenticationServiceServletTest {

    private static final String PASSWORD_URN = "urn:opengeospatial:authNMethod:OWS:1.0:password";

    private static Server sServer;

    private static String sBaseURL;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, so the real port can only be read from the
        // first connector after start; that is why sBaseURL is built last.
        sServer = new Server(new InetSocketAddress("127.0.0.1", 0));
        ServletContextHandler lContext = new ServletContextHandler();
        // Init order 0 loads the servlet when the context starts rather than on the first request,
        // so a servlet that cannot start makes startServer fail.
        lContext.addServlet(AuthenticationServiceServlet.class, "/was").setInitOrder(0);
        sServer.setHandler(lContext);
        sServer.start();
        // The base URL ends in "?", so callers pass only the query string.
        sBaseURL = "http://127.0.0.1:" + ((ServerConnector) sServer.getConnectors()[0]).getLocalPort() + "/was?";
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        sServer.stop();
    }

    private static String get(String pQuery) throws Exception
    {
        HttpURLConnection lConnection = (HttpURLConnection) new URL(sBaseURL + pQuery).openConnection();
        InputStream lIn = lConnection.getInputStream();
        ByteArrayOutputStream lOut = new ByteArrayOutputStream();
        int b;
        // HttpURLConnection.getInputStream throws for statuses of 400 and above, so get only works
        // for successful answers; the error-status check in testGetSessionErrors opens its own
        // connection for that reason.
        while ((b = lIn.read()) != -1) {
            lOut.write(b);
        }
        // An empty body, such as the CloseSession answer, is exempt from the content-type check.
        if (lOut.size() > 0) {
            assertEquals("text/xml", lConnection.getContentType());
        }
        return lOut.toString("UTF-8");
    }

    private static String getSessionID(String pCredentials) throws Exception
    {
        String lAnswer = get("REQUEST=GetSession&METHOD=" + PASSWORD_URN + "&CREDENTIALS=" + pCredentials);
        // (?s) lets .* cross line breaks, and the whole answer is replaced by the text between the
        // SessionID tags. If no tag is present, the answer comes back unchanged, and the
        // UUID-shaped match in testGetSession then fails.
        return lAnswer.replaceAll("(?s).*<SessionID>(.*)</SessionID>.*", "$1");
    }

    @Test
    public void testGetCapabilities() throws Exception
    {
        String lCaps = get("REQUEST=GetCapabilities&SERVICE=Authentication");
        assertTrue(lCaps, lCaps.contains("<ServiceType>Authentication</ServiceType>"));
        assertTrue(lCaps, lCaps.contains("<Operation name=\"GetSAMLResponse\"/>"));
        assertTrue(lCaps, lCaps.contains("method=\"" + PASSWORD_URN + "\""));
        assertTrue(get("REQUEST=GetCapabilities").contains("Missing SERVICE parameter"));
        assertTrue(get("REQUEST=GetCapabilities&SERVICE=WMS").contains("Wrong SERVICE parameter value 'WMS'"));
    }

    @Test
    public void testGetSession() throws Exception
    {
        // Another JAAS user's configuration stays the JVM-wide one.
        Configuration lOther = new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String pName)
            {
                return null;
            }
        };
        // Sets a Configuration with no entries as the JVM-wide one. GetSession must still succeed,
        // and assertSame checks that the servlet did not replace the global configuration.
        Configuration.setConfiguration(lOther);
        // 36 hex digits and hyphens is the shape of a textual UUID.
        assertTrue(getSessionID("bob:builder").matches("[0-9a-f-]{36}"));
        assertSame(lOther, Configuration.getConfiguration());
    }

    @Test
    public void testGetSAMLResponse() throws Exception
    {
        String lSAML = get("REQUEST=GetSAMLResponse&SESSIONID=" + getSessionID("alice:wonderland"));
        assertTrue(lSAML, lSAML.contains("xmlns:samlp=\"urn:oasis:names:tc:SAML:1.0:protocol\""));
        assertTrue(lSAML, lSAML.contains("<samlp:StatusCode Value=\"samlp:Success\"/>"));
        assertTrue(lSAML, lSAML.contains("AuthenticationMethod=\"" + PASSWORD_URN + "\""));
        assertTrue(lSAML, lSAML.contains("<saml:NameIdentifier>alice</saml:NameIdentifier>"));
    }

    @Test
    public void testCloseSession() throws Exception
    {
        String lID = getSessionID("alice:wonderland");
        // A successful close answers an empty body. After that, the ID is unknown to both
        // GetSAMLResponse and a second close.
        assertEquals("", get("REQUEST=CloseSession&SESSIONID=" + lID));
        assertTrue(get("REQUEST=GetSAMLResponse&SESSIONID=" + lID).contains("Unknown or missing session ID"));
        assertTrue(get("REQUEST=CloseSession&SESSIONID=" + lID).contains("Unknown or missing session ID"));
        assertTrue(get("REQUEST=GetSAMLResponse").contains("Unknown or missing session ID"));
    }

    @Test
    public void testGetSessionErrors() throws Exception
    {
        assertTrue(get("REQUEST=GetSession&METHOD=" + PASSWORD_URN + "&CREDENTIALS=alice:builder")
            .contains("code=\"AuthenticationFailed\""));
        assertTrue(get("REQUEST=GetSession&METHOD=" + PASSWORD_URN + "&CREDENTIALS=alice")
            .contains("code=\"AuthenticationFailed\""));
        assertTrue(get("REQUEST=GetSession&METHOD=urn:unknown&CREDENTIALS=alice:wonderland")
            .contains("Unknown authentication method urn"));
        // An unparsable CREDENTIALS value fails with an error status, not an empty success.
        HttpURLConnection lConnection = (HttpURLConnection) new URL(sBaseURL + "REQUEST=GetSession&METHOD="
            + PASSWORD_URN + "&CREDENTIALS=bob:50%off").openConnection();
        assertEquals(500, lConnection.getResponseCode());
    }

    @Test
    public void testMissingAndUnknownRequest() throws Exception
    {
        assertTrue(get("SERVICE=Authentication").contains("Missing REQUEST parameter"));
        // The echoed query comes back XML-escaped, so & appears as &amp;.
        assertTrue(get("REQUEST=Foo&a=1").contains("Invalid Request: ?REQUEST=Foo&amp;a=1"));
    }
}
