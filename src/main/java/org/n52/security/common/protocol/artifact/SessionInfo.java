package org.n52.security.common.protocol.artifact;

import java.util.Date;

import javax.security.auth.Subject;

/**
 * A session of an authenticated subject, identified by its session ID.
 */
public class SessionInfo {

    private String mID;

    private Subject mSubject;

    private String mAuthenticationMethod;

    private Date mAuthenticationInstant;

    /**
     * @param pID the unique session ID
     * @param pSubject the authenticated subject
     * @param pAuthenticationMethod urn of the method the subject was authenticated with
     * @param pAuthenticationInstant when the subject was authenticated
     */
    public SessionInfo(String pID, Subject pSubject, String pAuthenticationMethod, Date pAuthenticationInstant)
    {
        mID = pID;
        mSubject = pSubject;
        mAuthenticationMethod = pAuthenticationMethod;
        mAuthenticationInstant = pAuthenticationInstant;
    }

    public String getID()
    {
        return mID;
    }

    public Subject getSubject()
    {
        return mSubject;
    }

    public String getAuthenticationMethod()
    {
        return mAuthenticationMethod;
    }

    public Date getAuthenticationInstant()
    {
        return mAuthenticationInstant;
    }
}
