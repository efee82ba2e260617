package org.n52.security.common.protocol;

import javax.naming.Name;
import javax.naming.NamingException;

import com.sun.xacml.AbstractPolicy;

/**
 * Administration of XACML policies bound to path names.
 */
public interface PolicyAdministrationService {

  /** Binds the PolicySet or Policy to the path. */
  public void add(Name pPath, AbstractPolicy pPolicy) throws NamingException;

  /** Removes the policy bound to the path. */
  public void delete(Name pPolicyPath) throws NamingException;

  /** Replaces the policy bound to the path. */
  public void update(Name pPolicyPath, AbstractPolicy pPolicy) throws NamingException;

  /** Returns the children of the PolicySet bound to the path. */
  public AbstractPolicy[] getPolicies(Name pSuperordinatePolicyPath) throws NamingException;

  /** Returns the policy bound to the path. */
  public AbstractPolicy getPolicy(Name pPolicyPath) throws NamingException;

  /** Returns the paths of the children of the PolicySet bound to the path. */
  public Name[] getPaths(Name pSuperordinatePolicyPath) throws NamingException;
}
