/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.filesys.CSBranch;

public class CSUser {
    private final String name;
    private final String role;

    public CSUser(String name, String role) {
        this.name = name;
        this.role = role;
    }

    public String getName() {
        return name;
    }

    /** The role the user logged in with, on every branch. */
    public CSRole[] getRoles(CSBranch branch) {
        return new CSRole[] { new CSRole(role) };
    }

    public boolean equals(Object o) {
        return o instanceof CSUser && ((CSUser) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }
}
