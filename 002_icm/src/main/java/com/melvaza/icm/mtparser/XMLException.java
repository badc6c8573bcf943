package com.melvaza.icm.mtparser;

/**
 * XMLException is thrown when XML cannot be scanned or parsed; it carries
 * the line at which the error was found (0 when unknown).
 */
public class XMLException extends Exception {
    private int lineNumber;

    public XMLException(String msg) {
        this(msg, 0);
    }

    public XMLException(String msg, int lineNumber) {
        super(msg);
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
