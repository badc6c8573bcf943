/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.filesys;

public class CSBranch {
    private final CSVPath path;

    public CSBranch(CSVPath path) {
        this.path = path;
    }

    public CSVPath getVPath() {
        return path;
    }
}
