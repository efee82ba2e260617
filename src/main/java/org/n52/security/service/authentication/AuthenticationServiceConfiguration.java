package org.n52.security.service.authentication;

import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.n52.security.service.common.loginmodule.AuthenticationModule;

/**
 * Configuration of the Web Authentication Service, read from the classpath.
 */
public class AuthenticationServiceConfiguration {

    private static Logger sLogger = Logger.getLogger(AuthenticationServiceConfiguration.class);

    /** Name of the configuration file within the configuration folder */
    public static final String CONFIG_FILE = "config.xml";

    private AuthenticationModule mAuthenticationModule;

    private AuthenticationServiceConfiguration(AuthenticationModule pAuthenticationModule)
    {
        mAuthenticationModule = pAuthenticationModule;
    }

    /**
     * Loads the configuration file of the passed classpath folder.
     * @param pConfigPath classpath folder of the configuration, e.g. "/conf/as/"
     * @return the loaded configuration
     * @throws Exception if the file is missing or not a valid configuration
     */
    public static AuthenticationServiceConfiguration load(String pConfigPath) throws Exception
    {
        String lFile = pConfigPath + CONFIG_FILE;
        InputStream lIn = AuthenticationServiceConfiguration.class.getResourceAsStream(lFile);
        if (lIn == null) {
            throw new FileNotFoundException("Configuration " + lFile + " not found on the classpath");
        }
        try {
            sLogger.info("Loading configuration " + lFile);
            return new AuthenticationServiceConfiguration(new AuthenticationModule(
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(lIn).getDocumentElement()));
        } finally {
            lIn.close();
        }
    }

    public AuthenticationModule getAuthenticationModule()
    {
        return mAuthenticationModule;
    }
}
