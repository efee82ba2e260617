/*
 * Runs a new JDK HttpServer on a loopback port for each test, then forwards query strings to it
 * through SecuredServiceHttpRequest and HttpGetRequestForward. The handler echoes the raw query
 * behind "echo:" as text/plain. This lets a test check both the query that was forwarded and the
 * Content-Type attribute copied from the answer.
 */
package org.n52.security.service.enforcement.forward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.n52.security.common.protocol.artifact.ServiceException;
import org.n52.security.common.protocol.artifact.Transferable;
import org.n52.security.service.enforcement.servicerequest.QueryStringPayload;
import org.n52.security.service.enforcement.servicerequest.SecuredServiceHttpRequest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Forwards requests to a loopback HTTP server that echoes the query string, or answers
 * status 500 for a query starting with "fail".
 */
public class HttpGetRequestForwardTest {

  private HttpServer mServer;

  private String mURL;

  @Before
  public void startServer() throws Exception {
    mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    mServer.createContext("/service", new HttpHandler() {
      public void handle(HttpExchange pExchange) throws java.io.IOException {
        // getRawQuery keeps any percent escapes as sent, so the echo shows exactly what the
        // forwarder appended after "?".
        String lQuery = pExchange.getRequestURI().getRawQuery();
        byte[] lBody = ("echo:" + lQuery).getBytes("UTF-8");
        pExchange.getResponseHeaders().add("Content-Type", "text/plain");
        // A query starting with "fail" still gets a body but with status 500, so a rejection shows
        // that the forwarder judges by status code and not by content.
        pExchange.sendResponseHeaders(lQuery.startsWith("fail") ? 500 : 200, lBody.length);
        OutputStream lOut = pExchange.getResponseBody();
        lOut.write(lBody);
        lOut.close();
      }
    });
    mServer.start();
    // The port is read back after start because port 0 was requested.
    mURL = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/service";
  }

  @After
  public void stopServer() {
    mServer.stop(0);
  }

  private Transferable forward(String pURL, String pQuery) throws ServiceException {
    return new SecuredServiceHttpRequest(new QueryStringPayload(pQuery), new HttpGetRequestForward(pURL)).forward();
  }

  @Test
  public void testForward() throws Exception {
    Transferable lAnswer = forward(mURL, "REQUEST=GetCapabilities&SERVICE=WMS");
    assertEquals("text/plain", lAnswer.getAttribute("Content-Type").getValue());
    // The echo body has no line break, so its first line is the whole payload copied into the
    // DocumentPayload.
    assertEquals("echo:REQUEST=GetCapabilities&SERVICE=WMS",
        new BufferedReader(new InputStreamReader(lAnswer.getPayload().getAsStream(), "UTF-8")).readLine());
  }

  @Test
  public void testForwardErrors() throws Exception {
    try {
      forward(mURL, "fail=");
      fail("error status passed");
    } catch (ServiceException e) {
      // Status 500 meets the forwarder's check for statuses of 400 and above, which puts "HTTP
      // status 500" in the message.
      assertTrue(e.getMessage(), e.getMessage().contains("HTTP status 500"));
    }
    // Once the server is stopped, opening the connection fails, and the forwarder wraps that
    // IOException under "Could not forward request".
    mServer.stop(0);
    try {
      forward(mURL, "a=1");
      fail("refused connection passed");
    } catch (ServiceException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Could not forward request"));
    }
  }
}
