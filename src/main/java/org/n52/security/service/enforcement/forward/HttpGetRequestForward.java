package org.n52.security.service.enforcement.forward;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.log4j.Logger;
import org.n52.security.common.protocol.artifact.DocumentPayload;
import org.n52.security.common.protocol.artifact.ServiceException;
import org.n52.security.common.protocol.artifact.Transferable;
import org.n52.security.common.protocol.artifact.TransferableImpl;
import org.n52.security.service.enforcement.servicerequest.SecuredServiceRequest;

/**
 * Forwards a request to the secured service by HTTP GET, its payload as the query string.
 */
public class HttpGetRequestForward implements RequestForward {

  private static Logger sLogger = Logger.getLogger(HttpGetRequestForward.class);

  /** URL of the secured service, without query string. */
  private String mServiceURL;

  /**
   * @param pServiceURL URL of the secured service, e.g. "http://localhost:8080/was".
   */
  public HttpGetRequestForward(String pServiceURL) {
    mServiceURL = pServiceURL;
  }

  /**
   * @return the answer of the service: its Content-Type as attribute, its body as payload.
   * @throws ServiceException if the service cannot be reached or answers an HTTP error status.
   */
  public Transferable forward(SecuredServiceRequest pRequest) throws ServiceException {
    String lURL = mServiceURL + "?" + new String(readAll(pRequest.getPayload().getAsStream()));
    sLogger.debug("Forwarding request to " + lURL);
    try {
      HttpURLConnection lConnection = (HttpURLConnection) new URL(lURL).openConnection();
      int lStatus = lConnection.getResponseCode();
      if (lStatus >= 400) {
        throw new ServiceException("Secured service " + mServiceURL + " answered HTTP status " + lStatus, "NoApplicableCode");
      }
      TransferableImpl lAnswer = new TransferableImpl();
      if (lConnection.getContentType() != null) {
        lAnswer.setAttribute("Content-Type", lConnection.getContentType());
      }
      lAnswer.setPayload(new DocumentPayload(readAll(lConnection.getInputStream())));
      return lAnswer;
    } catch (IOException e) {
      throw new ServiceException("Could not forward request to " + mServiceURL + ": " + e, "NoApplicableCode");
    }
  }

  /**
   * Reads the stream to its end and closes it.
   */
  private static byte[] readAll(InputStream pIn) throws ServiceException {
    ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
    byte[] lBuffer = new byte[256];
    int lLen;
    try {
      while ((lLen = pIn.read(lBuffer)) != -1) {
        lBytes.write(lBuffer, 0, lLen);
      }
      pIn.close();
    } catch (IOException e) {
      throw new ServiceException("Could not read stream: " + e, "NoApplicableCode");
    }
    return lBytes.toByteArray();
  }
}
