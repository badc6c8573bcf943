/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.factory;

import java.util.Locale;
import java.util.Properties;

import com.melvaza.cssdk.access.CSAuthenticationException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;

/** Creates clients; the factory class is named by the property com.melvaza.cssdk.factory.CSFactory. */
public abstract class CSFactory {
    protected Properties properties;

    public static CSFactory getFactory(Properties p) throws CSException {
        String type = p.getProperty("com.melvaza.cssdk.factory.CSFactory", CSJavaFactory.class.getName());
        try {
            CSFactory factory = (CSFactory) Class.forName(type).newInstance();
            factory.properties = p;
            return factory;
        } catch (Exception e) {
            throw new CSException("Cannot create factory '" + type + "': " + e);
        }
    }

    /** A session string names the user, optionally followed by ':' and the role. */
    public abstract CSClient getClient(String session, Locale locale, String appContext, String server)
            throws CSAuthenticationException, CSException;

    public abstract CSClient getClient(String user, String role, String password, Locale locale, String appContext,
            String server) throws CSAuthenticationException, CSException;
}
