/* Stand-in for the content-server SDK (CSSDK): files kept under a local store directory. */
package com.melvaza.cssdk.access;

/** The role a user logged in with; it may do the operations that the stand-in supports. */
public class CSRole {
    private static final String[] OPERATIONS = { "ModifyFileExtendedAttributes", "LockFile" };
    private final String name;

    public CSRole(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public CSOperation[] getOperations() {
        CSOperation[] ops = new CSOperation[OPERATIONS.length];
        for (int i = 0; i < ops.length; i++)
            ops[i] = new CSOperation(OPERATIONS[i]);
        return ops;
    }
}
