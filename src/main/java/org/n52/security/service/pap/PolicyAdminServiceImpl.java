package org.n52.security.service.pap;

import com.sun.xacml.AbstractPolicy;
import com.sun.xacml.Policy;
import com.sun.xacml.PolicyReference;
import com.sun.xacml.PolicySet;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

import org.apache.log4j.Logger;
import org.n52.security.common.protocol.PolicyAdministrationService;

public class PolicyAdminServiceImpl implements PolicyAdministrationService {
	
  private static Logger sLogger = Logger.getLogger(PolicyAdminServiceImpl.class);

  /** sets NameParser to use */
  private NameParser mNameParser = new PolicyReferenceParser();

  /** Context to use. */
  private PolicySetFilesystemHierCtx mContext;
  
  /**
   * Constructor to create instance and pass environment to the underlying
   * naming <code>Context</code>.
   */
  public PolicyAdminServiceImpl(Hashtable pEnv) {

    // All bindings go to the filesystem context built from pEnv.
    mContext = new PolicySetFilesystemHierCtx(pEnv);
  }

  /**
   * Adds the given AbstractPolicy instance to this service by binding
   * it to the given name (supposed to be a path).
   * 
   * @param pPath         Name with which policy will be bound to.
   * @param pPolicy    AbstractPolicy to add.
   * 
   */
  public void add(Name pPath, AbstractPolicy pPolicy)
               throws NamingException {
  	
    // PolicySet and Policy are bound, and PolicyReference is rejected with
    // IllegalArgumentException. Any other AbstractPolicy subtype passes every branch and is
    // neither bound nor rejected.
    if (pPolicy instanceof PolicySet) {
      mContext.bind(pPath,pPolicy);
    } else if (pPolicy instanceof Policy) {
      mContext.bind(pPath,pPolicy);
    } else if (pPolicy instanceof PolicyReference) {
      throw new IllegalArgumentException("PolicyReferences are not supported yet.");
    }
  }

  /**
   * Deletes the AbstractPolicy instance bound to the given name
   * (supposed to be a path) from this service.
   * 
   * @param pPolicyPath    Name of the AbstractPolicy to delete. Must not be
   *                    <code>null</code>.
   */
  public void delete(Name pPolicyPath) throws NamingException {

    mContext.unbind(pPolicyPath);
  }

  /**
   * Updates the AbstractPolicy instance bound to the given name.
   * 
   * @param pPolicyPath      Name of the AbstractPolicy to edit. Must not be <code>null</code>.
   * @param pPolicy     Edited AbstractPolicy.
   */
  public void update(Name pPolicyPath, AbstractPolicy pPolicy)
              throws NamingException {

    // Only a PolicySet or Policy is bound by add, so only then is the bound one deleted first.
    // Anything else goes to add alone, which rejects a PolicyReference, and the bound one stays.
    if (pPolicy instanceof PolicySet || pPolicy instanceof Policy) {
      delete(pPolicyPath);
    }
    add(pPolicyPath, pPolicy);
  }

  /**
   * Returns all <code>AbstractPolicy</code> instances bound directly to the
   * given path (superordinated path)
   * 
   * @return AbstractPolicy[] List of AbstractPolicies bound to the given
   *         superordinate path.
   */
  public AbstractPolicy[] getPolicies(final Name pSuperordinatePolicyPath)
                   throws NamingException {
                   	
    AbstractPolicy lPolicy = this.getPolicy(pSuperordinatePolicyPath);
    AbstractPolicy[] lReturnPolicies = new AbstractPolicy[0];
    
    // Only a PolicySet yields children here, so a plain Policy gives an empty array. The order
    // follows getChildren.
    if ( lPolicy instanceof PolicySet ) {
      lReturnPolicies = 
        (AbstractPolicy[])((PolicySet)lPolicy).getChildren().
          toArray(new AbstractPolicy[((PolicySet)lPolicy).getChildren().size()]);
    } 

    return lReturnPolicies;
  }

  /**
   * Returns the <code>AbstractPolicy</code> bound to the given path.
   * 
   * @return The AbstractPolicy found by <code>lookup</code>.
   * 
   * @param   pPolicyPath The name of the <code>AbstractPolicy</code>.
   */
  public AbstractPolicy getPolicy(final Name pPolicyPath) throws  NamingException {

    // let the PolicySetFhCtx do all necessary work.
    return (AbstractPolicy)(mContext.lookup(pPolicyPath));
    
  }  // getPolicy()

  /**
   * Returns the names that are needed to obtain the <code>AbstractPolicy(s)</code>
   * bound directly to the given path from <code>lookup</code>.
   * 
   * @return Names made of the superordinate path and each policy ID.
   * 
   * @param   pSuperordinatePolicyPath The name of the superior <code>AbstractPolicy</code>.
   */
  public Name[] getPaths(Name pSuperordinatePolicyPath) throws  NamingException {
    AbstractPolicy[] lPolicies = getPolicies(pSuperordinatePolicyPath);
    
    Name[] lSubNames = new Name[lPolicies.length];
    
    for (int i = 0; i < lSubNames.length; i++) {
      // Cloning leaves the caller's name unchanged. The cast requires a CompositeName; other Name
      // types throw ClassCastException. Example: path "root/set" with child ids "p1" and "p2"
      // gives "root/set/p1" and "root/set/p2".
      lSubNames[i] = (CompositeName) pSuperordinatePolicyPath.clone();

      lSubNames[i].add(lPolicies[i].getId().toString());			
    }

  	return lSubNames;
  } // getPaths()

} // PolicyAdminServiceImpl
