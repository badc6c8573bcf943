/*
 * A Vector of strings with typed add and get helpers. The assign method replaces the whole content
 * with another StringVector's elements.
 */
package com.melvaza.icm.utils;

import java.util.Vector;

//-----------------------------------------------------------------------------
// A Vector that holds strings
public class StringVector extends Vector {

    public StringVector() { }

    public StringVector(StringVector src) {
        super(src);
    }

    public void addString(String s) {
        addElement(s);
    }

    /**
     * The cast here means that a non-String element put in through Vector's own methods throws
     * ClassCastException.
     */
    public String stringAt(int index) {
        return (String) elementAt(index);
    }

    public void assign(StringVector src) {
        removeAllElements();
        addAll(src);
    }
}
