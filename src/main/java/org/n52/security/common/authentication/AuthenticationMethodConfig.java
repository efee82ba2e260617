package org.n52.security.common.authentication;

import java.util.Map;

/**
 * Configuration of one authentication method: its id, the class of its login module,
 * the parameters handed to that login module and the method's URN.
 */
public class AuthenticationMethodConfig {

    private String mClassName;

    private String mId;

    private Map mParameters;

    private AuthenticationMethod mAuthenticationMethod;

    public AuthenticationMethodConfig(String pClassName, String pId, Map pParameters, String pURI)
    {
        mClassName = pClassName;
        mId = pId;
        mParameters = pParameters;
        mAuthenticationMethod = new AuthenticationMethod(pURI);
    }

    public String getId()
    {
        return mId;
    }

    public String getClassName()
    {
        return mClassName;
    }

    public Map getParameters()
    {
        return mParameters;
    }

    public AuthenticationMethod getAuthenticationMethod()
    {
        return mAuthenticationMethod;
    }
}
