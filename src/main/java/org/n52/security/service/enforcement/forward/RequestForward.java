package org.n52.security.service.enforcement.forward;

import org.n52.security.common.protocol.artifact.ServiceException;
import org.n52.security.common.protocol.artifact.Transferable;
import org.n52.security.service.enforcement.servicerequest.SecuredServiceRequest;

/**
 * Sends a secured service request to the secured service instance.
 */
public interface RequestForward {

  /**
   * @param pRequest the request to send.
   * @return the answer of the secured service.
   * @throws ServiceException if the service cannot be reached or answers an error.
   */
  public Transferable forward(SecuredServiceRequest pRequest) throws ServiceException;
}
