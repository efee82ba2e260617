package org.n52.security.service.common.loginmodule;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;
import org.n52.security.common.authentication.AuthenticationMethod;
import org.n52.security.common.authentication.AuthenticationMethodConfig;
import org.n52.security.common.authentication.UsernameIDPrincipal;
import org.n52.security.util.XMLUtils;
import org.n52.security.util.XPathHelper;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Class to control a set of given AuthenticationMethods.
 * This implementation accepts a DOM node containing a list of configurations
 * for the Authentication Methods. It delivers an array of all AuthenticationMethods,
 * the configuration for a given id or a given URN, and the authenticated Subject
 * after a successful authentication.
 */
public class AuthenticationModule extends Configuration
{
	
    private static Logger sLogger = Logger.getLogger(AuthenticationModule.class);
	
    /**
     * Used to obtain an AuthenticationMethodConfig by Urn
     */
    private Map mAuthMethodConfigsByUrn = new HashMap();
    
    
    /**
     * Used to obtain an AuthenticationMethodConfig by Id
     */
    private Map mAuthMethodConfigsById = new HashMap();
    
    
    /**
     * Creates a new instance of AuthenticationModule
     * @param pConfigNode a configuration for the AuthenticationModule
     * @throws Exception if trouble occured during creation.
     */
    public AuthenticationModule(Node pConfigNode) throws Exception
    {
        super();
        // Both lookup maps are filled here. JAAS later queries them through
        // getAppConfigurationEntry during login.
        loadAuthenticationMethods(pConfigNode);
    }
    
    
    /**
     * Loads and initializes the authentication methods of the configuration node.
     * @param pConfigNode node to load the authentication methods from
     */
    private void loadAuthenticationMethods(Node pConfigNode) throws Exception
    {
    	XPathHelper lConfigXPathHelper = new XPathHelper(pConfigNode);
    	int lAuthenticationMethodListSize = Integer.parseInt(lConfigXPathHelper.querySimpleXPath("count(//AuthenticationMethod/.)"));
    	
    	// XPath positions start at 1, hence i runs from 1 up to the count inclusive.
    	for (int i = 1; i <= lAuthenticationMethodListSize; i++)
    	{
            String tId = lConfigXPathHelper.querySimpleXPath(
            	new StringBuffer("//AuthenticationMethod[").append(i).append("]/@id").toString());
            String tClassName = lConfigXPathHelper.querySimpleXPath(
            	new StringBuffer("//AuthenticationMethod[").append(i).append("]/@class").toString());
            String tAuthNMethodUri = lConfigXPathHelper.querySimpleXPath(
            	new StringBuffer("//AuthenticationMethod[").append(i).append("]/URI/text()").toString());
            NodeList tParameterListNodes = lConfigXPathHelper.queryXPath(
            	new StringBuffer("//AuthenticationMethod[").append(i).append("]/ParameterList/Parameter").toString());
            Map tParameters = XMLUtils.getParameters(tParameterListNodes);
            AuthenticationMethodConfig tAuthNMethodConfig =
                new AuthenticationMethodConfig(tClassName, tId, tParameters, tAuthNMethodUri);
                
            //Store AuthenticationMethodConfig with Urn as key
            mAuthMethodConfigsByUrn.put(tAuthNMethodUri, tAuthNMethodConfig);
            //Store AuthenticationMethodConfig with id as key
            mAuthMethodConfigsById.put(tId, tAuthNMethodConfig);
                
	        // The entry is already stored when this check fails, but the exception aborts the
	        // constructor, so the instance is never used.
	        if (tId == null || tClassName == null)
	        {
	            throw new Exception("Error parsing authentication methods from");
	        }
    	}
    }
    
    
    /**
     * @param authMethodName the type of authentication with which the user wants 
     *        to be authenticated. Must be one supported by this AuthenticationModule
     * @param credentialList a List of Credentials to be processed
     * @return The authenticated Subject
     */
    public Subject authenticate(String authMethodName, Collection credentialList) throws LoginException
    {
        
        // fields required for the LoginContext
        LoginContext loginContext = null;
        // A new Subject is made per call. The credentials go into its public credentials, where
        // the login modules can read them.
        Subject subject = new Subject();

    	//Check whether the requested AuthenticationMethod is supported by
    	//this AuthenticationModule
    	if (!supportsAuthenticationMethod(authMethodName))
            throw new LoginException("Authentication method \"" + authMethodName + "\" not supported");

        //Obtain AuthenticationMethodConfig required for authMethodName
        AuthenticationMethodConfig lMethodToUse = getAuthenticationMethodConfig(authMethodName);
        //Obtain the name of the AuthenticationModule that represents this AuthenticationMethodConfig
        String authenticationModuleName = lMethodToUse.getId();
        
        
        // put Credentials in Subject's public credentials
        Iterator credentialsIterator = credentialList.iterator();
        while (credentialsIterator.hasNext()) {
            subject.getPublicCredentials().add(credentialsIterator.next());
        }

        
        // pass authenticationModuleName, subject and this configuration into
        // a LoginContextWrapper and call login() on it
        LoginContextWrapper loginContextWrapper = new LoginContextWrapper(authenticationModuleName, subject, this);
        // authentication occurs here
        loginContext = loginContextWrapper.login();
        
        Subject loginSubject = loginContext.getSubject();
                	     
	    // A principal count other than one is only logged. The subject is still returned.
	    if (loginSubject.getPrincipals(UsernameIDPrincipal.class).size() != 1)
	    {
	    	sLogger.warn("Authenticated subject contains no or more than one UsernameIDPrincipals");
	    }
        // The LoginContext was built with this subject, so principals added during login are on
        // the returned object.
        return subject;
    }
    
    
    
    /**
     * Returns the instance of AuthenticationMethodConfig for the given AuthenticationMethod.
     * @param pMethodUrn the AuthenticationMethod to be returned's urn
     * @return the AuthenticationMethodConfig for the given AuthenticationMethod
     */
    public AuthenticationMethodConfig getAuthenticationMethodConfig(String pMethodUrn)
    {
    	// Returns null for a URN that was not loaded.
    	return (AuthenticationMethodConfig)mAuthMethodConfigsByUrn.get(pMethodUrn);
    }
    
    
    /**
     * Returns the AuthenticationMethod for a given method urn.
     * @param pMethodUrn for which to return the appropriate AuthenticationMethod
     * @return AuthenticationMethod for pMethodUrn, or null if pMethodUrn is not supported
     */
    public AuthenticationMethod getAuthenticationMethod(String pMethodUrn)
    {
    	// Returns null for a URN that was not loaded.
    	AuthenticationMethodConfig lConfig = getAuthenticationMethodConfig(pMethodUrn);
    	return lConfig == null ? null : lConfig.getAuthenticationMethod();
    }
    
    
    /**
     * @return an Array of the loaded AuthenticationMethods
     */
    public AuthenticationMethod[] getAuthenticationMethods()
    {
        //Create new Array
        AuthenticationMethod[] lMethods = new AuthenticationMethod[mAuthMethodConfigsByUrn.size()];
        
        //iterate over entries of mAuthMethodConfigsByUrn, get AuthenticationMethodConfig 
        //by Urn and put AuthenticationMethod in new Array
        
        Set lEntrySet = mAuthMethodConfigsByUrn.entrySet();
        // Entry order follows HashMap iteration, not the order in the configuration. The array
        // holds one slot per distinct URI.
        Iterator iter = lEntrySet.iterator();
        int i = 0;
        while (iter.hasNext())
        {
            Map.Entry element = (Map.Entry)iter.next();
            AuthenticationMethodConfig tConfig =
            	(AuthenticationMethodConfig)element.getValue();
            lMethods[i++] = tConfig.getAuthenticationMethod();
        }
        return lMethods;
    }
    
    
    /**
     * Checks if an AuthenticationMethod is contained in this AuthenticationModule.
     */
    public boolean supportsAuthenticationMethod(String pMethodUrn)
    {
    	return mAuthMethodConfigsByUrn.containsKey(pMethodUrn);
    }
    

    /**
     * Refresh the configuration. Not implemented.
     */
    @Override
	public void refresh() 
    {
        // Does nothing, so the maps keep what the constructor loaded.
        sLogger.warn("Refreshing not implemented yet");
    }
    
    
    /**
     * Returns the AppConfigurationEntry required for the defined 
     * application name. This method gets the name 
     * (the method's id) of the application and returns the 
     * appropriate (with that name) AppConfigurationEntry.
     */
    @Override
	public AppConfigurationEntry[] getAppConfigurationEntry(String pApplicationName)
    {
    	//Obtain the AuthenticationMethodConfig for pApplicationName
    	AuthenticationMethodConfig lConfig = 
    		(AuthenticationMethodConfig)mAuthMethodConfigsById.get(pApplicationName);
    	//Create AppConfigurationEntry
    	AppConfigurationEntry lEntry = 
    		new AppConfigurationEntry(lConfig.getClassName(), 
    								  AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, 
    								  lConfig.getParameters());
    	//Create and return AppConfigurationEntry array
        return new AppConfigurationEntry[] {lEntry};
    }
}
