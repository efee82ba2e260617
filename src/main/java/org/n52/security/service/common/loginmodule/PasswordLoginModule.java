package org.n52.security.service.common.loginmodule;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

import org.apache.log4j.Logger;
import org.n52.security.common.authentication.Credential;
import org.n52.security.common.authentication.UsernameIDPrincipal;

/**
 * JAAS login module checking the user name and password of a Credential among the
 * public credentials of the Subject against a users file. The users file is a properties
 * file on the classpath, named by the option "usersFile", mapping each user name to its password.
 * A successful login puts one UsernameIDPrincipal on the Subject.
 */
public class PasswordLoginModule implements LoginModule {

    private static Logger sLogger = Logger.getLogger(PasswordLoginModule.class);

    /** Option naming the classpath resource of the users file */
    public static final String USERS_FILE_OPTION = "usersFile";

    private Subject mSubject;

    private Map mOptions;

    /** The principal of the user authenticated by login, added to the Subject on commit */
    private UsernameIDPrincipal mPrincipal;

    public void initialize(Subject pSubject, CallbackHandler pCallbackHandler, Map pSharedState, Map pOptions)
    {
        mSubject = pSubject;
        mOptions = pOptions;
    }

    public boolean login() throws LoginException
    {
        Properties lUsers = loadUsers();
        Iterator iter = mSubject.getPublicCredentials(Credential.class).iterator();
        while (iter.hasNext()) {
            Credential tCredential = (Credential) iter.next();
            if (tCredential.getPassword() != null && tCredential.getPassword().equals(lUsers.getProperty(tCredential.getUsername()))) {
                mPrincipal = new UsernameIDPrincipal(tCredential.getUsername());
                sLogger.debug("Authenticated user " + tCredential.getUsername());
                return true;
            }
        }
        throw new FailedLoginException("Wrong user name or password");
    }

    public boolean commit()
    {
        mSubject.getPrincipals().add(mPrincipal);
        return true;
    }

    public boolean abort()
    {
        mPrincipal = null;
        return true;
    }

    public boolean logout()
    {
        mSubject.getPrincipals().remove(mPrincipal);
        mPrincipal = null;
        return true;
    }

    /**
     * @return the users file's user names mapped to their passwords
     * @throws LoginException if the users file cannot be read
     */
    private Properties loadUsers() throws LoginException
    {
        String lUsersFile = (String) mOptions.get(USERS_FILE_OPTION);
        InputStream lIn = (lUsersFile == null) ? null : PasswordLoginModule.class.getResourceAsStream(lUsersFile);
        if (lIn == null) {
            throw new LoginException("Users file " + lUsersFile + " not found on the classpath");
        }
        Properties lUsers = new Properties();
        try {
            lUsers.load(lIn);
            lIn.close();
        } catch (IOException e) {
            throw new LoginException("Could not read users file " + lUsersFile + ": " + e.getMessage());
        }
        return lUsers;
    }
}
