/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.access;

public class CSOperation {
    private final String name;

    public CSOperation(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
