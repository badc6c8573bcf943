/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

public class CSAuthorizationException extends CSException {
    public CSAuthorizationException(String msg) {
        super(msg);
    }
}
