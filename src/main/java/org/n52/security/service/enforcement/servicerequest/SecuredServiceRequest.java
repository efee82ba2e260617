package org.n52.security.service.enforcement.servicerequest;

import org.n52.security.common.protocol.artifact.ServiceException;
import org.n52.security.common.protocol.artifact.Transferable;
import org.n52.security.service.enforcement.forward.RequestForward;

/**
 * A SecuredServiceRequest stores a Secured Service payload to transfer to a 
 * secured service instance.
 */
public interface SecuredServiceRequest extends Transferable {

  /**
   * @return The RequestForward to forward this request to.
   */
  public RequestForward getForward();

  /**
   * Method that calls internally <code>RequestForward.forward()</code> and
   * returns its return value.
   * 
   * @return The Transferable returned by the forward.
   */
  public Transferable forward() throws ServiceException;
}
