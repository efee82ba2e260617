package org.n52.security.service.enforcement.pdp;

import java.util.Map;

import org.n52.security.service.enforcement.interceptor.InterceptorException;

/**
 * Creates PDPProxy instances. pProxyImpl selects the implementation and pProperties carries its
 * init parameters.
 */
public interface PDPProxyFactory {

    /**
     * Implementations must return corresponding PDPProxy instance for the
     * passed properties and implementation name.
     * 
     * @param pProperties
     *            PDP specific init parameters.
     * @param pProxyImpl
     *            name of the PDPProxy implementation.
     */
    public PDPProxy create(Map pProperties, String pProxyImpl) throws InterceptorException;
}
