/* Stand-in for the platform's server utilities: the log folder comes from the system property iwlogs. */
package com.melvaza.serverutils100;

import com.melvaza.serverutils100.utild.UtildClientException;

public class InstalledLocations {
    public static InstalledLocations getInstance() {
        return new InstalledLocations();
    }

    public String getIwlogs() throws UtildClientException {
        String logs = System.getProperty("iwlogs");
        if (logs == null)
            throw new UtildClientException("iwlogs is not set");
        return logs;
    }

    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }
}
