/*
 * Receives each attribute name and decoded value that XMLSubLex completes, in order.
 */
package com.melvaza.icm.mtparser;

public interface XMLSubLexCB {
    static final long serialVersionUID = 1000000000000L;
    
    public void attribute(String tag, String buffer);

}
