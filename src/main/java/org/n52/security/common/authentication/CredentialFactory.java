package org.n52.security.common.authentication;

/**
 * Builds the Credential of an authentication method from the client's CREDENTIALS value.
 */
public class CredentialFactory {

    private CredentialFactory()
    {
    }

    /**
     * @param pMethod the authentication method, null if the requested urn is unknown
     * @param pCredentials user name and password separated by the first colon
     * @return the Credential, or null if none can be built for the method
     */
    public static Credential createCredential(AuthenticationMethod pMethod, String pCredentials)
    {
        if (pMethod == null || !AuthenticationMethod.PASSWORD_URN.equals(pMethod.getURN())) {
            return null;
        }
        int lColon = (pCredentials == null) ? -1 : pCredentials.indexOf(':');
        if (lColon < 0) {
            return new Credential(pMethod, pCredentials, null);
        }
        return new Credential(pMethod, pCredentials.substring(0, lColon), pCredentials.substring(lColon + 1));
    }
}
