package org.n52.security.common.authentication;

/**
 * An authentication method, identified by its URN.
 */
public class AuthenticationMethod {

    /** URN of the authentication by user name and password */
    public static final String PASSWORD_URN = "urn:opengeospatial:authNMethod:OWS:1.0:password";

    private String mURN;

    public AuthenticationMethod(String pURN)
    {
        mURN = pURN;
    }

    public String getURN()
    {
        return mURN;
    }
}
