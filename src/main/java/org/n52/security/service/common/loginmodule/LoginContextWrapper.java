package org.n52.security.service.common.loginmodule;

import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * Class for handling logins
 */
public class LoginContextWrapper {
    private String name;
    private Subject subject;
    private Configuration mConfig;
    
    public LoginContextWrapper(String name, Subject subject, Configuration pConfig) {
        this.name = name;
        this.subject = subject;
        mConfig = pConfig;        
    }
    
    public LoginContext login () throws LoginException { 
        // The LoginContext looks up the entry for name in this wrapper's configuration, so the
        // JVM-wide JAAS configuration is left as it is.
        LoginContext loginContext = new LoginContext(name, subject, null, mConfig);
        loginContext.login(); 
        return loginContext;
    }
}
