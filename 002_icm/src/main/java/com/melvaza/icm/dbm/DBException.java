package com.melvaza.icm.dbm;

/**
 * DBException represents an exception thrown by an IndexedDB or EnumerationDB
 * object.
 */
public class DBException extends Exception {
  /**
   * Creates a blank exception.
   */
  public DBException() {
    // An empty message, so getMessage returns "" rather than null.
    super("");
  }
  /**
   * Creates an exception with the specified message.
   */
  public DBException(String msg) {
    super(msg);
  }
}
