/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.filesys;

/** A work area or staging area; its branch is the path before WORKAREA or STAGING. */
public class CSArea {
    private final CSVPath path;

    public CSArea(CSVPath path) {
        this.path = path;
    }

    public CSBranch getBranch() {
        String p = path.toString();
        return new CSBranch(new CSVPath(p.substring(0, Math.max(p.lastIndexOf("/WORKAREA"), p.lastIndexOf("/STAGING")))));
    }

    public CSVPath getVPath() {
        return path;
    }
}
