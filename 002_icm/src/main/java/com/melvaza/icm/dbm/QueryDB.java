/*
 * Runs an interactive console that opens an existing indexed database named on the command line,
 * then reads one key per line from standard input and pretty-prints every record the index returns
 * for it, until the user types exit.
 */
package com.melvaza.icm.dbm;

import com.melvaza.icm.mtparser.XMLParseTree;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class QueryDB {

  private BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

  private String prompt(String prompt) throws Exception {
    System.out.print(prompt + ": ");
    String result = reader.readLine();
    return result;
  }

  public static void main(String args[]) {
    QueryDB queryDB = new QueryDB();
    queryDB.execute(args);
  }

  private void usage() {
    System.err.println("USAGE: QueryDB -db dbName [-db_home dir]");
  }

  private void execute(String args[]) {
    String dbName = null;
    String dbHome = null;

    // Only -db and -db_home are recognized; other arguments are skipped, and each flag must be
    // followed by its value.
    for (int i = 0; i < args.length; i++) {
      if (args[i].equals("-db")) {
        i++;
        if (i >= args.length) {
          System.err.println("ERROR: -db requires an argument");
          usage();
          return;
        }

        dbName = args[i];
      } else if (args[i].equals("-db_home")) {
        i++;
        if (i >= args.length) {
          System.err.println("ERROR: -db_home requires an argument");
          usage();
          return;
        }
        dbHome = args[i];
      }
    }

    if (dbName == null) {
      System.out.println("ERROR: no -db specified");
      usage();
      return;
    }

    try {
      IndexedDB db = new IndexedDB(dbName, false, dbHome);
      db.open(IndexedDB.MUST_EXIST);

      while (true) {
        // At end of input readLine returns null, so trim throws NullPointerException, which the
        // first catch reports before the program ends.
        String userInput = prompt("cmd").trim();

        if (userInput.equals("exit")) {
          return;
        }

        // Each new query disposes the previous result enumeration inside IndexedDB, so results
        // must be read fully before the next prompt.
        EnumerationDB el = db.queryByKey(userInput);

        while (el.hasMoreElements()) {
          XMLParseTree record = el.nextParseTree();

          record.prettyPrint(System.out);
        }
      }

    } catch (NullPointerException e) {
      System.out.println("ERROR: Null pointer exception");
      e.printStackTrace();
    } catch (Exception e) {
      System.err.println("ERROR: " + e.getMessage());
    }
  }
}
