/*
 * Holds the authentication method, user name and password that CredentialFactory builds from a
 * CREDENTIALS value and that PasswordLoginModule reads from a Subject's public credentials to
 * check against its users file.
 */
package org.n52.security.common.authentication;

/**
 * A user name and password presented for an authentication method.
 */
public class Credential {

    private AuthenticationMethod mAuthenticationMethod;

    private String mUsername;

    private String mPassword;

    public Credential(AuthenticationMethod pAuthenticationMethod, String pUsername, String pPassword)
    {
        mAuthenticationMethod = pAuthenticationMethod;
        mUsername = pUsername;
        // Null when the CREDENTIALS value had no colon; PasswordLoginModule skips a credential
        // with a null password.
        mPassword = pPassword;
    }

    public AuthenticationMethod getAuthenticationMethod()
    {
        return mAuthenticationMethod;
    }

    public String getUsername()
    {
        return mUsername;
    }

    public String getPassword()
    {
        return mPassword;
    }
}
