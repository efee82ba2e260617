/*
 * Pairs a request payload with the RequestForward that sends it to the secured service. Calling
 * forward() hands this whole object to that forwarder and returns the Transferable it answers
 * with, so the payload must be set before forwarding.
 */
package org.n52.security.service.enforcement.servicerequest;

import org.apache.log4j.Logger;
import org.n52.security.common.protocol.artifact.Payload;
import org.n52.security.common.protocol.artifact.ServiceException;
import org.n52.security.common.protocol.artifact.Transferable;
import org.n52.security.common.protocol.artifact.TransferableImpl;
import org.n52.security.service.enforcement.forward.RequestForward;

/*
 * Wrapper for a SecuredService request to a secured service instance.
 */
public class SecuredServiceHttpRequest extends TransferableImpl implements SecuredServiceRequest {
  
  private RequestForward mForward;
  
  private static Logger sLogger = Logger.getLogger(SecuredServiceHttpRequest.class);
  
  public SecuredServiceHttpRequest(Payload pPayload, RequestForward pForward) {
    
    // setPayload is inherited from TransferableImpl.
    this.setPayload(pPayload);
    mForward = pForward;
  }
  
  public RequestForward getForward() {

    return mForward;
  }
  
  public Transferable forward() throws ServiceException {
    
    // A null forward given to the constructor only fails here, when forwarding is attempted.
    return mForward.forward(this);
  }
} // class SecuredServiceHttpRequest
