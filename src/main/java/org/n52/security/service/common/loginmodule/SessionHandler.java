package org.n52.security.service.common.loginmodule;

import java.util.Hashtable;

import org.n52.security.common.protocol.artifact.SessionInfo;

/**
 * Static registry of the current sessions, keyed by session ID.
 */
public class SessionHandler {

    /**
     * A static Hashtable synchronizes each call and shares sessions across all callers. Entries
     * stay until removeSession is called.
     */
    private static Hashtable mSessions = new Hashtable();
    
    
    /** Private constructor */
    private SessionHandler() 
    {
    }
    
    
    /** Adds a session to the current Sessions */
    public static void addSession (SessionInfo pSession) 
    {
        // A session with an ID already present replaces the earlier entry.
        mSessions.put(pSession.getID(), pSession);
    }
    
    
    /** Removes a session from the current Sessions and returns it, or null if not available */
    public static SessionInfo removeSession (String pSessionID)
    {
        return (SessionInfo)mSessions.remove(pSessionID);
    }
    
    
    /** Returns a SessionInfo Object on a specified SessionID, or null if not available */
    public static SessionInfo getSession (String pSessionID) 
    {
        return (SessionInfo)mSessions.get(pSessionID);
    }

}
