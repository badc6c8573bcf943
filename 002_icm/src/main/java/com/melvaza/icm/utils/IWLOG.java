package com.melvaza.icm.utils;

//-----------------------------------------------------------------------------
// Trace output of the page beans
public class IWLOG {
    /**
     * Writes to standard error, with no filtering or timestamp.
     */
    public static void println(String msg) {
        System.err.println(msg);
    }
}
