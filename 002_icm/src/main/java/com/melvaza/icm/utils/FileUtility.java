package com.melvaza.icm.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

//-----------------------------------------------------------------------------
// Splits a file path into its parts, and copies files
public class FileUtility {
    private String path;

    public FileUtility(String path) {
        this.path = path;
    }

    // the extension without its dot, or "" when there is none
    public String getExtension() {
        int index = extensionIndex();
        return index == -1 ? "" : path.substring(index + 1);
    }

    // the last segment of the path
    public String getName() {
        return new File(path).getName();
    }

    // the path without its extension
    public String getFilePart() {
        int index = extensionIndex();
        return index == -1 ? path : path.substring(0, index);
    }

    /**
     * A dot counts only after the last separator, checking both '/' and the platform separator. So
     * "/a.b/c" has no extension, and "x.tar.gz" gives "gz".
     */
    private int extensionIndex() {
        int index = path.lastIndexOf('.');
        int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf(File.separatorChar));
        return index > sep ? index : -1;
    }

    /**
     * Overwrites dest and copies it in 8 KB blocks. If dest cannot be opened, the input is still
     * closed.
     */
    public static void copyBinary(String src, String dest) throws IOException {
        FileInputStream in = new FileInputStream(src);
        try {
            FileOutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
