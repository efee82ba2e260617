package org.n52.security.common.authentication;

import java.io.Serializable;
import java.security.Principal;

/**
 * Principal naming the user an authenticated Subject stands for.
 */
public class UsernameIDPrincipal implements Principal, Serializable {

    private String mName;

    public UsernameIDPrincipal(String pName)
    {
        mName = pName;
    }

    public String getName()
    {
        return mName;
    }

    public String toString()
    {
        return mName;
    }
}
