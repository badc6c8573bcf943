/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.common;

import java.io.File;

import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;

/** A signed-in session over the store directory. */
public class CSClient {
    private final File root;
    private final CSUser user;

    public CSClient(File root, CSUser user) {
        this.root = root;
        this.user = user;
    }

    public CSUser getCurrentUser() {
        return user;
    }

    /** The file at the vpath, or null when there is none. */
    public CSFile getFile(CSVPath vpath) {
        File f = new File(root, vpath.getPathNoServer().toString());
        return f.isFile() ? new CSSimpleFile(this, f, vpath) : null;
    }
}
