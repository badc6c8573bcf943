/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.common;

public class CSException extends Exception {
    public CSException(String msg) {
        super(msg);
    }
}
