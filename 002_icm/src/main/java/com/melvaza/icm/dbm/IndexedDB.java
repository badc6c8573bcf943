package com.melvaza.icm.dbm;

import com.melvaza.icm.mtparser.XMLException;
import com.melvaza.icm.mtparser.XMLParseTree;

/**
 * Java wrapper around a native indexed XML store. id is the native handle, and 0 means disposed.
 * Every public call except setNumIndices checks for 0 before reaching native code.
 */
public class IndexedDB {

  // Constants for index type
  //
  /**
  * Index on whole key.
  */
  public static final int WHOLE = 0;
  /**
  * Index using right truncation.
  */
  public static final int RT_TRUNCATE = 1;
  /*
   * Index using words.
   */
  public static final int WORDS = 2;
  /**
  * Index on the xnode ID number of an XMLParseTree.
  */
  public static final int ID = 3;

  // Constants for open status
  //
  /**
  * Returned index must already exist.
  */
  public static final int MUST_EXIST = 0;
  /**
  * Returned indexed must not already exist.
  */
  public static final int MUST_NOT_EXIST = 1;
  /**
  * Create if non-existent, otherwise use the existing one.
  */
  public static final int CREATE_OR_EXIST = 2;
  /**
  * pointer to native data (peer)
  */
  private int id;
  // Constants for combining query results
  //
  /**
  * Match any
  */
  public static final int CB_UNION = 1;
  /**
  * Match exactly
  */
  public static final int CB_INTERSECT = 2;
  /**
   * Match exact, but not prefix
   */
  public static final int CB_EXACT = 3;

  /**
   * Returned by stringToCombine for an unknown string when no exception is requested.
   */
  public static final int CB_UNDEFINED = 4;

  static final String ACCESS_ERROR = "Attempted to access 'disposed' IndexedDB object.";

  /**
   * flag keeping track of whether the library was
   * already linked
   */
  private static boolean libraryLoaded = false;

  /**
   * Results of the most recent query; disposed when a new query is made.
   */
  private EnumerationDB currentResults;

  /**
  * Construct an IndexedDB object
  *
  * @param dbName Name of DB to open
  * @param obscured If true, store records in DB in obscured form
  * @param dbPath if not an empty string, is the path to search for the database
  */
  public IndexedDB(String dbName, boolean obscured, String dbPath)
    throws Exception {
     //load the library
    if (!libraryLoaded) {
      // The library is loaded once per JVM. The flag is set only after loadLibrary returns, so a
      // failed load is retried by the next constructor.
      System.out.println("IndexedDB constructor");
      String libName = "dbm_jni";
      System.out.println("-----> loading " + libName);
      System.loadLibrary(libName);
      System.out.println("-----> Library successfully loaded.");
      libraryLoaded = true;
    }
    id = initializePeer(dbName, obscured, dbPath);
  }

  public IndexedDB(String dbName, boolean obscured) throws Exception {
    // An empty path here means no search path is given.
    this(dbName, obscured, "");
  }

  /**
   * Open DB with given mode.
   *
   * @param status Open the db with one of the MUST_EXIST, MUST_NOT_EXIST, CREATE_OR_EXIST constants
   * @param xml When status is anything other than MUST_EXIST, this is an
   * XML type for this database. If status is MUST_EXIST, this argument
   * is ignored.
   */
  public void open(int status, String xml) throws DBException {
    if ( id == 0 )
      throw new DBException(IndexedDB.ACCESS_ERROR);
    // Unknown status values are rejected before any native call.
    switch ( status ) {
      case MUST_EXIST:
      case MUST_NOT_EXIST:
      case CREATE_OR_EXIST:
        open(id, status, xml);
        break;
      default:
        throw new IllegalArgumentException("Invalid status");
    }
  }
  /**
   * Open db with the given status and no XML type.
   *
   * @param status
   * @exception DBException
   */
  public void open(int status) throws DBException {
    open(status, null);
  }
  /**
   * Add document, providing optional flag
   * indicating whether record should be added to index.
   */
  public void add(String xml, boolean addToIndex) throws DBException {
    if ( id == 0 )
      throw new DBException(IndexedDB.ACCESS_ERROR);
    // The native side receives the flag as 1 or 0.
    add(id, xml, addToIndex ? 1 : 0);
  }
  /**
   * Add document and add it to the index.
   */
  public void add(String xml) throws DBException {
    add(xml, true);
  }
  /**
   * Add XMLParseTree to IndexedDB.
   *
   * @param parseTree XMLParseTree to add to IndexedDB.
   * @param addToIndex Should be set to 'true' in most cases unless building
   * a large intermediary set of XML records for a subsequent addIndexKey.
   */
  public void add(XMLParseTree parseTree, boolean addToIndex) throws DBException {
    if ( id == 0 )
      throw new DBException(IndexedDB.ACCESS_ERROR);
    StringBuffer sb = new StringBuffer(1000);
    parseTree.expand(sb);
    // The tree is passed to native code as UTF-8 bytes. The overload below passes a String
    // instead.
    addBytes(id, sb.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), addToIndex ? 1 : 0);
  }
  /**
   * Add XMLParseTree but add immediately to index
   *
   * @param parseTree
   * @exception DBException
   */
  public void add(XMLParseTree parseTree) throws DBException {
    if ( id == 0 )
      throw new DBException(IndexedDB.ACCESS_ERROR);
    StringBuffer sb = new StringBuffer(1000);
    parseTree.expand(sb);
    // Always indexes immediately. Use add(parseTree, false) to defer indexing to addIndexKey.
    add(id, sb.toString(), 1);
  }
  /**
   * After building an intermediatory DB of XML records without index,
   * This call adds keys from the stored XML records to the index.
   * This call is typically performed once after adding records with
   * "addToIndex" set to false.
   *
   * @param key
   * @param type One of (IndexedDB.WHOLE | IndexedDB.RT_TRUNCATE | IndexedDB.WORDS | IndexedDB.ID)
   * @param which Index to add the key to
   * @exception DBException occurs if DB is inaccessible.
   */
  public void addIndexKey(String key, int type, int which) throws DBException {
    if ( id == 0 )
      throw new DBException(IndexedDB.ACCESS_ERROR);
    addIndexKey(id, key, type, which);
  }
  public void addIndexKey(String key, int type) throws DBException {
    // Defaults to index 0.
    addIndexKey(key, type, 0);
  }
  /**
   * Query index by key.
   *
   * @param key Key to look for
   * @param which Index to query
   * @return EnumerationDB for iterating over results matched.
   * @exception DBException If DB is not available
   */
  public EnumerationDB queryByKey(String key, int which) throws DBException {
    if ( id == 0 )
      throw new DBException(IndexedDB.ACCESS_ERROR);
    // The old results are disposed only after the native query returns. If the query throws, the
    // previous enumeration stays valid.
    int enumId = queryByKey(id, key, which);
    disposeResults();
    currentResults = new EnumerationDB(enumId);
    return currentResults;
  }
  public EnumerationDB queryByKey(String key) throws DBException {
    // Queries index 0.
    return queryByKey(key, 0);
  }
/**
 * Query for all keys in a given index.
 *
 * @param which Index whose keys are returned.
 * @return EnumerationDB composed of all keys in given index.
 * @exception DBException If index is not available
 */
  public EnumerationDB queryKeys(int which) throws DBException {
    if ( id == 0 )
       throw new DBException(IndexedDB.ACCESS_ERROR);
    int enumId = queryKeys(id, which);
    disposeResults();
    currentResults = new EnumerationDB(enumId);
    return currentResults;
  }
  public EnumerationDB queryKeys() throws DBException {
    return queryKeys(0);
  }
  /**
   * Returns number of elements in the DB
   *
   * @return int number of elements in the db
   * @exception DBException thrown if DB is not accessible
   */
  public int size() throws DBException {
    if ( id == 0 )
      throw new DBException(IndexedDB.ACCESS_ERROR);
    return size(id);
  }

  /**
   * Removes all records, index records, and associated key from DB
   *
   * @exception DBException thrown if DB is not accessible
   */
  public void remove() throws DBException {
    if ( id == 0 )
      throw new DBException(IndexedDB.ACCESS_ERROR);
    // The native handle stays open after remove. Only dispose clears it.
    remove(id);
  }
  /**
   * clean up and dispose of any used resources
   */
  public void dispose() throws DBException {
    if ( id != 0 ) {
      // Open results are released before the database they belong to.
      disposeResults();
      dispose(id);
      id = 0;
    }
  }

  /**
   * A safety net for objects never disposed. It releases only the database handle, not
   * currentResults.
   */
  protected void finalize() {
    if ( id != 0 )
      dispose(id);
  }

  /**
   * Delete record [logical row] from the DB.
   * @param recno   Logical row number of DB to delete
   * @return boolean True if value deleted. [true if exists]
   * @exception DBException
   */
  public boolean del(int recno) throws DBException {
    if (id == 0) throw new DBException(ACCESS_ERROR);
    return del(id, recno);
  }

  /**
   * Returns an enumeration of all the records.
   * @return Enumeration of all records in the database.
   * @exception DBException
   */
  public EnumerationDB elements() throws DBException {
    if (id == 0) throw new DBException(ACCESS_ERROR);
    int enumId = elements(id);
    disposeResults();
    currentResults = new EnumerationDB(enumId);
    return currentResults;
  }

  /**
   * Sets the desired key tag i.e. for which key value pairs should be
   * generated for.
   * @param keyTag String giving the key tag
   */
  public void setKeyTag(String keyTag) throws DBException {
    if (id == 0) throw new DBException(ACCESS_ERROR);
    setKeyTag(id, keyTag);
  }

  /**
   * Returns the key tag that was set using setKeyTag. See setKeyTag for
   * explanation of key tag.
   * @return String giving tag set using setKeyTag method.
   */
  public String getKeyTag() throws DBException {
    if (id == 0) throw new DBException(ACCESS_ERROR);
    return getKeyTag(id);
  }

  /**
   * Return XML document at given record [ logical row ].
   */
  public String get(int recno) throws DBException {
    if ( id == 0 )
      throw new DBException(ACCESS_ERROR);
    return get(id, recno);
  }

  /**
   * Get XML document associated with key given.
   *
   * @return a string containing the requested XML document.
   * @exception DBException Thrown if DB is not accessible.
   */
  public String get(String key) throws DBException {
    if ( id == 0 )
      throw new DBException(ACCESS_ERROR);
    return get(id, key);
  }

  /**
   * Get parse tree at given key.
   *
   * @param key The key to the parse tree.
   * @param parseTree The XMLParseTree object where the results are set.
   * @exception DBException Thrown if DB is not accessible.
   */
  public boolean getParseTree(String key, XMLParseTree parseTree)
    throws DBException {
    if ( id == 0 )
      throw new DBException(ACCESS_ERROR);
    // A missing key returns false and leaves parseTree unchanged.
    boolean result = false;
    try {
      String xml = get(id, key);
      result = (xml != null);
      if ( result )
        parseTree.loadXMLString(xml);
    } catch (XMLException e) {
      // Invalid stored XML becomes a DBException, so callers handle only one checked exception
      // type.
      e.printStackTrace();
      String msg = "INTERNAL ERROR: Invalid XML in DB " + e.getMessage();
      System.err.println(msg);
      throw new DBException(msg);
    }
    return result;
  }

  /**
   * Get parse tree at given record.
   *
   * @param recno The recno of the parse tree.
   * @param parseTree The XMLParseTree object where the results are set.
   * @exception DBException Thrown if DB is not accessible.
   */
  public boolean getParseTree(int recno, XMLParseTree parseTree)
    throws DBException {
    if ( id == 0 )
      throw new DBException(ACCESS_ERROR);
    // A missing record returns false and leaves parseTree unchanged.
    boolean result = false;
    try {
      String xml = get(id, recno);
      result = (xml != null);
      if ( result )
        parseTree.loadXMLString(xml);
    } catch (XMLException e) {
      e.printStackTrace();
      String msg = "INTERNAL ERROR: Invalid XML in DB " + e.getMessage();
      System.err.println(msg);
      throw new DBException(msg);
    }
    return result;
  }

  /**
   * Queries the index for the given terms.
   * @return EnumerationDB of query.
   */
  public EnumerationDB queryTerms(String query, int bits, int which)
    throws DBException {
       if (id == 0) throw new DBException(ACCESS_ERROR);
       int enumId = queryTerms(id, query, bits, which);
       // Unlike the other queries, this result is not kept in currentResults. It survives later
       // queries, and dispose() does not release it.
       EnumerationDB result = new EnumerationDB(enumId);
       return result;
    }

  public EnumerationDB queryTerms(String terms, int mode) throws DBException {
    // Queries index 0. mode is passed to native code as the bits argument.
    return queryTerms(terms, mode, 0);
  }

/**
 * Set the number of indices.
 */
  public void setNumIndices(int numIndices) throws DBException {
    setNumIndices(this.id, numIndices);
  }

/**
 * Convert integer index type to string.
 */
  public static String stringOf(int type) {
    switch ( type ) {
      case WHOLE:
        return "whole";
      case RT_TRUNCATE:
        return "rt_truncate";
      case WORDS:
        return "words";
      case ID:
        return "id";
      default:
        System.err.println("INTERNAL ERROR: Unknown type " + type);
        return "whole";
    }
  }
  /**
   * Convert string to index constant type
   */
  public static int enumOf(String name) {
    if ( name.equals("whole") )
      return WHOLE;
    else if ( name.equals("rt_truncate") )
      return RT_TRUNCATE;
    else if ( name.equals("words") )
      return WORDS;
    else if ( name.equals("id") )
      return ID;
    System.err.println("INTERNAL ERROR: Unknown index string '" + name + "'");
    return WHOLE;
  }
/**
 * Convert combination type constant to string.
 *
 * @param combine CB_UNION | CB_INTERSECT | CB_EXACT
 * @param throwException if true, throw IllegalArgumentException if constant unrecognized
 */
  public static String combineToString(int combine, boolean throwException) {
    switch ( combine ) {
      case CB_UNION:
        return "union";
      case CB_INTERSECT:
        return "intersect";
      case CB_EXACT:
        return "exact";
      default:
        if ( !throwException ) {
          System.err.println("Unknown constant '" + combine + "'");
          return "undefined";
        } else {
           StringBuffer msg = new StringBuffer();
           msg.append("Unknown constant '").append(combine).append("'");
           throw new IllegalArgumentException(msg.toString());
        }
    }
  }
  public static String combineToString(int combine) {
    // Unknown constants throw.
    return combineToString(combine, true);
  }
  /**
   * Convert string representation to combination type constant
   *
   * @return combination string constant CB_UNION | CB_INTERSECT | CB_EXACT | CB_UNDEFINED
   * @param value Combination type in string format
   * @param throwException if true, throw IllegalArgumentException for unknown values
   */
  public static int stringToCombine(String value, boolean throwException) {
    if ( value.equals("union") )
      return CB_UNION;
    else if ( value.equals("intersect") )
      return CB_INTERSECT;
    else if ( value.equals("exact") )
      return CB_EXACT;
    else if ( !throwException ) {
      System.err.println("Unknown string '" + value + "'");
      return CB_UNDEFINED;
    } else {
       StringBuffer msg = new StringBuffer();
       msg.append("Unknown constant string '").append(value).append("'");
       throw new IllegalArgumentException(msg.toString());
    }
  }
  public static int stringToCombine(String value) {
    // Unknown strings throw rather than returning CB_UNDEFINED.
    return stringToCombine(value, true);
  }
  private void disposeResults() {
    if ( currentResults != null ) {
       currentResults.dispose();
    }
    currentResults = null;
  }
  private native int initializePeer(String dbName, boolean obscured,
    String dbPath) throws DBException;
  private native void open(int peer, int status, String xml) throws DBException;

  private native void remove(int peer) throws DBException;
  private native void dispose(int peer);
  private native void add(int peer, String xml, int addToIndex) throws DBException;
  private native void addBytes(int peer, byte[] bytes, int addToIndex) throws DBException;
  private native int queryKeys(int peer, int index) throws DBException;
  private native int queryByKey(int peer, String key, int which) throws DBException;
  private native int queryTerms(int peer, String terms, int mode, int which)
    throws DBException;
  private native void addIndexKey(int peer, String key, int type, int which)
    throws DBException;
  private native int size(int peer) throws DBException;
  private native int elements(int peer) throws DBException;
  private native boolean del(int peer, int recno) throws DBException;
  private native void setKeyTag(int peer, String keyTag) throws DBException;
  private native String getKeyTag(int peer) throws DBException;
  private native String get(int peer, int recno) throws DBException;
  private native String get(int peer, String key) throws DBException;
  private native void setNumIndices(int peer, int numIndexes) throws DBException;
}
