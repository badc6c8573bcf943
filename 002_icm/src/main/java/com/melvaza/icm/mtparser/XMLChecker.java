/*
 * Command-line check that an XML file parses. main runs execute and exits the JVM with its result.
 * execute reads the flags, opens the file, and picks one of two scanner classes. It loads the
 * input into an XMLParseTree, prints "Syntax OK" and then pretty-prints the tree to standard
 * output. Every failure path prints to standard error and returns 1.
 */
package com.melvaza.icm.mtparser;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

import org.apache.xerces.parsers.StandardParserConfiguration;

public class XMLChecker
{
    private void usage()
    {
        System.err.println("USAGE: XMLChecker [-debug] file.xml");
    }

    public static void main(String[] args)
    {
        XMLChecker xmlChecker = new XMLChecker();
        int exitStatus;

        exitStatus = xmlChecker.execute(args);
        System.exit(exitStatus);
    }

    private int execute(String[] args)
    {
        String fn;
        boolean debug = false;
        boolean useScanner2 = false;

        System.out.println("     Simple XML Parser Syntax Checker");
        System.out.println("     (C) Example Software 2000");
        System.out.println("");
        if (args.length < 1) {
            usage();
            return 1;
        }
        fn = null;
        // Any argument other than the two flags is taken as the file name, so the last one wins:
        // "a.xml -debug b.xml" checks b.xml, and an unknown flag such as "-x" becomes the file
        // name.
        for(int i = 0; i < args.length; i++) {
            if (args[i].equals("-debug")) {
                debug = true;
            }
            else if (args[i].equals("-scanner2")) {
                useScanner2 = true;
            }
            else {
                fn = args[i];
            }
        }
        if (fn == null) {
            usage();
            return 1;
        }

        try {
            String cp = System.getProperty("java.class.path");
            System.out.println("java.class.path=\"" + cp + "\"");

            new StandardParserConfiguration();
            FileInputStream in = new FileInputStream(fn);
            PrintWriter out = new PrintWriter(System.out);

            // The two branches differ only in the scanner class: "-scanner2" selects XMLScanner2,
            // and XMLScanner is used otherwise.
            if (useScanner2) {
                XMLScanner2 scanner = new XMLScanner2(in);

                scanner.setDebug(debug);
                XMLParseTree parser2 = new XMLParseTree();
                parser2.load(scanner);
                System.out.println("Syntax OK");
                parser2.prettyPrint(out);
                out.flush();
            }
            else {
                XMLScanner scanner = new XMLScanner(in);

                scanner.setDebug(debug);
                XMLParseTree parser2 = new XMLParseTree();
                parser2.load(scanner);
                System.out.println("Syntax OK");
                parser2.prettyPrint(out);
                out.flush();
            }
        }
        catch (FileNotFoundException e) {
            System.err.println("ERROR: Failed to open '" + e.getMessage() + "'");
            return 1;
        }
        catch (XMLException e)
        {
            // XMLException carries the input line where scanning or loading stopped, so parse
            // errors report a position and other errors do not.
            System.err.println("PARSE ERROR: " + e.getMessage() + " at line #" + e.getLineNumber());
            return 1;
        }
        catch (Exception e)
        {
            System.err.println("ERROR: " + e.getMessage());
            e.printStackTrace(System.err);
            return 1;
        }
        // Zero is returned only when the whole file has loaded and the tree has printed.
        return 0;
    }
}
