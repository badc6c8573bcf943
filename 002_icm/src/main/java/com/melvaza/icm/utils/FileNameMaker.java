/*
 * Builds up a path in a StringBuffer, inserting the platform separator between parts unless the
 * text so far already ends with one. extension and exists both read the accumulated path.
 */
package com.melvaza.icm.utils;

import java.io.File;

//-----------------------------------------------------------------------------
// Builds a file name from parts, adding separators where needed
public class FileNameMaker {
    private StringBuffer sb = new StringBuffer();

    /**
     * True when the last part appended ended with File.separator, so the next append adds no
     * separator.
     */
    private boolean containsSeparator;

    public FileNameMaker() { }

    public FileNameMaker(String baseName) {
        sb.append(baseName);
        containsSeparator = baseName.endsWith(File.separator);
    }
    public void appendFileName(String fileName) {
        // An empty buffer gets no leading separator.
        if (!containsSeparator && sb.length() > 0) {
            sb.append(File.separatorChar);
        }
        sb.append(fileName);
        containsSeparator = fileName.endsWith(File.separator);
    }
    public String extension() {
        String fn = sb.toString();
        int index = fn.lastIndexOf('.');
        // A dot before the last separator belongs to a directory name; with '/' as the separator,
        // "a.b/c" yields an empty extension.
        if (index == -1 || index < fn.lastIndexOf(File.separatorChar)) {
            return "";
        }
        return fn.substring(index+1);
    }

    public String toString() {
        return sb.toString();
    }
    public boolean exists() {
        return new File(sb.toString()).exists();
    }
}
