package org.n52.security.common.authentication;

/**
 * The ID of a session, presented to obtain its SAML response.
 */
public class SessionIDCredential {

    private String mSessionID;

    public SessionIDCredential(String pSessionID)
    {
        mSessionID = pSessionID;
    }

    public String getSessionID()
    {
        return mSessionID;
    }
}
