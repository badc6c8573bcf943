/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.filesys;

/**
 * A path such as //server/default/main/WORKAREA/wa/dir/file.txt: its area ends with the segment
 * after WORKAREA (or the STAGING segment), and the rest is area-relative.
 */
public class CSVPath {
    private final String path;

    public CSVPath(String path) {
        this.path = path;
    }

    public CSVPath getPathNoServer() {
        if (path.startsWith("//")) {
            int slash = path.indexOf('/', 2);
            return new CSVPath(slash < 0 ? "/" : path.substring(slash));
        }
        return this;
    }

    private int areaEnd() {
        String p = getPathNoServer().path;
        int i = p.indexOf("/WORKAREA/");
        if (i >= 0) {
            int end = p.indexOf('/', i + "/WORKAREA/".length());
            return end < 0 ? p.length() : end;
        }
        i = p.indexOf("/STAGING");
        return i < 0 ? -1 : i + "/STAGING".length();
    }

    public CSVPath getArea() {
        int end = areaEnd();
        return end < 0 ? null : new CSVPath(getPathNoServer().path.substring(0, end));
    }

    public CSVPath getAreaRelativePath() {
        String p = getPathNoServer().path;
        int end = areaEnd();
        return new CSVPath(end < 0 ? p : p.substring(Math.min(end + 1, p.length())));
    }

    public String toString() {
        return path;
    }
}
