package com.melvaza.icm.utils;

import java.util.Hashtable;

//-----------------------------------------------------------------------------
// The base of the JSP page beans: the page hands request values in, and reads
// the errors and the features that the bean derived back
public class JSPManager {
    /**
     * Null until a subclass records an error, so pages and tests treat a null from getErrors as
     * "no error".
     */
    protected String errors;
    /**
     * Hashtable refuses null keys and values, so setValue or addFeature with a null throws
     * NullPointerException.
     */
    private Hashtable values = new Hashtable();
    private Hashtable features = new Hashtable();

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public String getErrors() {
        return errors;
    }

    public void addFeature(String name, String value) {
        features.put(name, value);
    }

    public String getFeature(String name) {
        // Null for a feature that was never added or was removed by clearFeatures.
        return (String) features.get(name);
    }

    public void clearFeatures() {
        features.clear();
    }
}
