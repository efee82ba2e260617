package org.n52.security.service.enforcement.pdp;

import org.n52.security.service.enforcement.interceptor.InterceptorException;


/**
 * <p>
 * To execute the enforcement and to communicate the decisions to the
 * <code>PolicyEnforcements</code>, a Java
 * <code>InterceptionContainerService</code> requires a
 * <code>PDPProxy</code> to be defined.
 * </p>
 * <p>
 * This abstract class is used in the Java interception container to forward PDP
 * requests to the PDP service. Any derived class must implement the
 * <code>request</code> method of this class.
 * </p>
 * <p>
 * An object of a concrete implementation of the PDPProxy class is the element
 * of protocol between the PEP and the PDP. The PDPProxy can be implemented as a
 * generic component, such as a local PDP evaluation or as a specific component
 * for a particular PDP implementation. An exemplary PDP implementation may
 * reside on the same box as the PEP, but also may be installed on a remote host
 * or it may be implemented by configuring a localized implementation (e.g. with
 * XACML as interim format).
 * </p>
 */
public abstract class PDPProxy {

    /**
     * Passes the requests to the PDP and returns its decisions.
     * 
     * Extending classes must override this method. The returned PDPResponses
     * array must have exactly the same length as the passed PDPRequest
     * collection and must be sorted in a way that the response that corresponds
     * to the request is at the same position within the passed collection.
     * 
     * @param pRequest
     *            <p>
     *            A PDPRequest is a collection of Attribute instances. This
     *            Attributes will form the context of the access control
     *            decision.
     *            </p>
     *            <p>
     *            The PDPRequest must satisfy the structure of the Macpolicies
     *            described on class
     *            <code>PDPRequest</code>
     *            </p>
     * @return A PDP response is a PEP-agnostic way of transmitting the PDP's decision
     *         and the obligations associated with the decision. 
     * @throws InterceptorException
     *             An implementation of this class may choose to throw an 
     *             <code>InterceptorException</code> if a permit/deny decision 
     *             cannot be determined, for example in the case of an 
     *             unrecoverable exception during evaluation.
     */
    public abstract PDPResponseCollection request(PDPRequestCollection pRequest)
            throws InterceptorException;

}
