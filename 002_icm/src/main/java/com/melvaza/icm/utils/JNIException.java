package com.melvaza.icm.utils;

/**
 * JNIException is thrown by the native peers of the utilities.
 */
public class JNIException extends Exception {
    /**
     * Carries only a message; no cause is kept.
     */
    public JNIException(String msg) {
        super(msg);
    }
}
