package com.melvaza.icm.utils;

import java.io.File;

//-----------------------------------------------------------------------------

/**
 * This class gives a very simple interface for crawling a directory
 @see FileCrawlerCB
 */
public class FileCrawler {
    /**
      * The directory that will be crawled.  It can be a non-directory
      * file, in which case, traverse will only be called for that one file.
      */
    private File dir;

    // Constructors

    /**
      * Creates a new FileCrawler based on the directory name as the
      * starting directory
      * @param initialDirectory  the directory name to start crawling around.  This can also be
      *                          a single non-directory file
      */
    public FileCrawler(String initialDirectory) {
        dir = new File(initialDirectory);
    }

    /**
      * Creates a new File crawler object based on a File object
      * @param dir The initial location of the directory to start from
      */
    public FileCrawler(File dir) {
        this.dir = dir;
    }

    // Methods

    /**
      * Determine if the initial directory is actually a directory
      *
      * @return true if it is a directory, false otherwise
      */
    public boolean isDirectory() {
        return dir.isDirectory();
    }

    /**
      * Determine if a given file/directory exists
      *
      * @return true if it exists, false otherwise
      */
    public boolean exists() {
        return dir.exists();
    }

    /**
      * Begin crawling the directory.  The directory itself is passed to the callback
      * first, then each entry in it; sub directories are crawled as they are met.<br>
      *
      * @param recurse   to recurse, if false, just look at the files in this directory
      * @param callback  called for each file in the tree
      */
    public void traverse(boolean recurse, FileCrawlerCB callback) throws Exception {
        // The callback sees the starting file first, even when it is not a directory or does not
        // exist.
        callback.processFile(dir);
        if (!isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        // listFiles returns null when the path cannot be listed, so nothing further is visited.
        if (files == null) {
            return;
        }

        // Entries come in the order listFiles returns, which is not sorted. An exception from the
        // callback stops the whole crawl.
        for(int i=0;i<files.length;i++) {
            // Without recurse, a subdirectory is passed to the callback but not entered.
            if (recurse && files[i].isDirectory()) {
                // the nested traverse passes the sub directory to the callback itself
                FileCrawler fc = new FileCrawler(files[i]);
                fc.traverse(true,callback);
            } else {
                callback.processFile(files[i]);
            }
        }
    }
}
//-----------------------------------------------------------------------------
