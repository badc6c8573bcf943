/*
 * Sets up a store in a folder for the tests: the constructor writes cssdk.cfg and publishes its
 * folder as the cssdk.cfg.path system property, write creates files under it, and signIn returns
 * an initialised, authenticated adaptor.
 */
package com.melvaza.icm.datacapture;

import java.io.File;
import java.io.FileWriter;

/** A content-server store in a folder: cssdk.cfg and files under /default/main/WORKAREA/wa. */
public class Store {
    /**
     * Ends in a slash so that file names can be appended to it directly.
     */
    public static final String WA = "/default/main/WORKAREA/wa/";
    public final File root;

    public Store(File root) throws Exception {
        this.root = root;
        write("cssdk.cfg", "cssdk.store=" + root.getPath() + "\n");
        // A process-wide property, so the most recently constructed Store is the one later
        // adaptors use.
        System.setProperty("cssdk.cfg.path", root.getPath());
    }

    public File write(String path, String text) throws Exception {
        File f = new File(root, path);
        // Creates the workarea folders on first use.
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    public CSsdkAdaptor signIn(String user) throws Exception {
        CSsdkAdaptor cssdk = new CSsdkAdaptor();
        cssdk.initialize();
        // Every sign-in uses the password "secret" and the role "author"; only the user varies.
        cssdk.authenticate(user, "secret", "author");
        return cssdk;
    }
}
