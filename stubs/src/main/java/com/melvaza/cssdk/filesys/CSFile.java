/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.filesys;

public abstract class CSFile {
    protected final CSVPath vpath;

    protected CSFile(CSVPath vpath) {
        this.vpath = vpath;
    }

    public CSVPath getVPath() {
        return vpath;
    }

    public CSArea getArea() {
        return new CSArea(vpath.getPathNoServer().getArea());
    }
}
