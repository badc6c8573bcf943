/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.factory;

import java.io.File;
import java.util.Locale;

import com.melvaza.cssdk.access.CSAuthenticationException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;

/**
 * The local factory: the store directory comes from the property cssdk.store (relative to the
 * folder in cssdk.cfg.path when that is set). Any non-empty user signs in; passwords are not checked.
 */
public class CSJavaFactory extends CSFactory {
    public CSClient getClient(String session, Locale locale, String appContext, String server)
            throws CSAuthenticationException, CSException {
        int colon = session == null ? -1 : session.indexOf(':');
        return colon < 0 ? getClient(session, "author", null, locale, appContext, server)
                : getClient(session.substring(0, colon), session.substring(colon + 1), null, locale, appContext, server);
    }

    public CSClient getClient(String user, String role, String password, Locale locale, String appContext,
            String server) throws CSAuthenticationException, CSException {
        if (user == null || user.length() == 0)
            throw new CSAuthenticationException("No user name given");
        String store = properties.getProperty("cssdk.store");
        if (store == null)
            throw new CSException("cssdk.store is not set in cssdk.cfg");
        File root = new File(store);
        if (!root.isAbsolute() && properties.getProperty("cssdk.cfg.path") != null)
            root = new File(properties.getProperty("cssdk.cfg.path"), store);
        if (!root.isDirectory())
            throw new CSException("No store directory " + root);
        return new CSClient(root, new CSUser(user, role));
    }
}
