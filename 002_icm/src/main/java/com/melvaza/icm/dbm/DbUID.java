package com.melvaza.icm.dbm;

import java.util.StringTokenizer;

/**
 * A class representing a DbUID.
 */
public class DbUID {
  /**
   * The database prefix for this UID.
   */
  private String prefix;
  /**
   * The database id for this UID.
   */
  private String id;
  /**
   * Creates an object representing a database UID from the specified string.
   */
  public DbUID(String uid) {
    // StringTokenizer skips empty tokens. "db:42" gives prefix "db" and id "42". ":42" gives
    // prefix "42" and id "". "a:b:c" drops "c".
    StringTokenizer tokenizer = new StringTokenizer(uid, ":");
    // Thrown for "" and for a string made only of colons.
    if ( !tokenizer.hasMoreElements() )
      throw new IllegalArgumentException("Empty UID");
    prefix = tokenizer.nextToken();
    if ( !tokenizer.hasMoreElements() )
      id = "";
    else
      id = tokenizer.nextToken();
  }
  /**
   * Sets the given database prefix.
   */
  public void setPrefix(String p) { prefix = p; }
  /**
   * Sets the given database ID.
   */
  public void setId(String i) { id = i; }
  /**
   * Returns the database id.
   */
  public String getId() { return id; }
  /**
   * Returns the database prefix.
   */
  public String getPrefix() { return prefix; }
}
