package com.melvaza.icm.dbm;

import com.melvaza.icm.mtparser.XMLException;
import com.melvaza.icm.mtparser.XMLParseTree;

import java.util.Enumeration;

/**
 * Exposes DB query results as an Enumeration.
 * @see java.util.Enumeration
 */
public class EnumerationDB implements Enumeration {
  /**
   * Handle to the native result set. 0 means disposed.
   */
  private int id;
  /**
   * Initializes object
   */
  EnumerationDB(int id) {
    this.id = id;
  }
  int getID() { return id; }
  /**
   * Returns true if there are elements
   */
  public boolean hasMoreElements() {
    return hasMoreElements(id);
  }
  /**
   * Returns the next element as an Object
   */
  public Object nextElement() {
    return nextString(id);
  }
  /**
   * Return as String
   */
  public String nextString() {
    return nextString(id);
  }
  /**
   * Return as XMLParseTree
   */
  public XMLParseTree nextParseTree() {
    // Invalid stored XML is rethrown unchecked, because this is used in Enumeration-style loops
    // that declare no checked exceptions.
    XMLParseTree result = new XMLParseTree();
    try {
      String xmlResult = nextString(id);
      result.loadXMLString(xmlResult);
    } catch (XMLException e) {
      throw new RuntimeException("Corrupt record: " + e.getMessage());
    }
    return result;
  }
  /**
   * Dispose of EnumerationDB
   */
  void dispose() {
    if ( id != 0 )
       dispose(id);
    id = 0;
  }
  private native boolean hasMoreElements(int peer);
  private native String nextString(int peer);
  private native void dispose(int peer);
}
