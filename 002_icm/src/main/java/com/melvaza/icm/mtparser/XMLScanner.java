package com.melvaza.icm.mtparser;

import com.melvaza.icm.utils.ReaderToUTF8Stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;

/**
 * This class implements a tokenizer over an XML input. It returns
 * scanner tokens for each item read from the underlying parser.
 */
public class XMLScanner implements MLLexListener, Scanner {
        private static final long serialVersionUID = 1000000000000L;

	  protected boolean debug;
	
	  /**
	   * The current line number
	   */
	  private int lineNumber;
	
	  /**
	   * The line on which the current statement started
	   */
	  private int cmdStrtLine;

	  private XercesParser	parser;

	  private MLLexListener monitor;
	
	  private boolean putBack;
	
	  private int savedRead;

	  private int size;

          private int m_nCurrentCount = 0;
	
	  /**
	   * Constructor
	   * @param inString String to read from
	   */
	  public XMLScanner(String inString) throws XMLException,IOException {
              lineNumber = 1;
              // The scanner acts as its own monitor, and its abortThread never requests an abort.
              this.monitor = this;
              parser = new XercesParser();
              parser.setInputStream(new StringReader(inString));
	  }

          /**
           * Constructor
           * @param in Input stream to read from
           */
          public XMLScanner(InputStream in) throws XMLException,IOException {
              lineNumber = 1;
              this.monitor = this;
              parser = new XercesParser();
              parser.setInputStream(in);
          }

          /**
           * Constructor
           * @param inS Reader to read from
           */
          public XMLScanner(Reader inS) throws XMLException,IOException {
              try {
                  lineNumber = 1;
                  this.monitor = this;
                  ReaderToUTF8Stream in = new ReaderToUTF8Stream(inS);
                  parser = new XercesParser();
                  parser.setInputStream(in);
              } catch (XMLException e) {
                  System.out.println("INTERNAL ERROR: Failed parse input stream.");
                  e.printStackTrace();
                  throw e;
              } catch (IOException e) {
                  System.out.println("INTERNAL ERROR: Failed to read input stream.");
                  e.printStackTrace();
                  throw e;
              }
          }

          /**
           * Constructor. The monitor is not used.
           * @param inS Reader to read from
           */
          public XMLScanner(Reader inS, MLLexListener monitor) throws XMLException,IOException {
              this(inS);
          }
          
          /**
           * Constructor
           * @param in Input stream to read from
           * @param monitor Listener for this scanner
           */
          public XMLScanner(InputStream in, MLLexListener monitor) throws XMLException,IOException {
              lineNumber = 1;
              this.monitor = monitor;
              parser = new XercesParser();
              parser.setInputStream(in);
          }

	  /**
	   * Read the next token
	   * @return Scanner token
	   */
          public int read()
              throws XMLException {
            // Pushback holds one token: calling unread twice still replays it only once. The
            // buffer and attributes still belong to that token, since the parser has not advanced.
            if (putBack) {
                putBack = false;
                return savedRead;
            }

            try {
                savedRead = parser.nextParse();
                // Counts only tokens pulled from the parser; replayed tokens are not counted.
                m_nCurrentCount++;
            } catch(Exception e) {
                // Parser failures are rewrapped with the message only, and no line number is
                // attached.
                throw new XMLException(e.getMessage());
            }

            return savedRead;
          }

    /**
     * Number of tokens read from the parser so far.
     */
    public int getCurrentCount() {
        return m_nCurrentCount;
    }

	  /**
	   * Fetch the string read
	   * @return String from the stream
	   */
          public String getBuffer() {
              return parser.getCurrentBuffer();
          }
	
	/**
	 * Debug function to print the type name for a value
	 * @param code Value returned from read() function
	 * @return Value as string
	 */
	public static String getValName(int code) {
		switch(code)
		{
		case BUFFER:
			return "BUFFER";

		case KEYWORD:
			return "KEYWORD";

                case EKEYWORD:
                    return "EKEYWORD";

                case DEBUGCMD:
			return "DebugCmd";

		case SYMWORD:
			return "SYMWORD";

		case EOF:
			return "EOF";

		case UNITIALIZED:
			return "UNITIALIZED";

		default:
			return "UNKNOWN(" + code + ")";
		}
	}
	
	/**
	 * Get the line number that the last command scanned
	 * started at.
	 * @return Line number of command
	 */
	public int getCmdStrtLine() { return cmdStrtLine; }
	
	 /**
	   * Get the line number that we are currently scanning
	   * @return The scanners number
	   */
	  public int getLineNumber() { return lineNumber; }

    /**
	   * Set the scanner to debug mode or otherwise
	   * @param flag True if scanner is to output info on stdout
	   */
	  public void setDebug(boolean flag) { debug = flag; }

	public void unread() {
		putBack = true;
	}

    /**
     * Should the load of this file be aborted? Its upto the actual
     * tree based object to define what this means (ie optimistic
     * or pessimistic changes). In our case we have only pessistic changes
     *
     * @return true if load should be aborted false otherwise
     */
           public boolean abortThread() {
            return false;
        }

    /**
     * Tell the current location
     * @return position of next byte from stream
     */
    public int tell() {
        return size;
    }

    /**
     * Fetch the current tag (including tag attributes) used
     * internally by scanner
     * @return tag name
     */
    public String fetchTagName(XMLSubLexCB callback) throws XMLException {
        // Attributes go to the callback before the name is returned. Both come from the parser's
        // current token, so this must run right after read() returns a start tag and before any
        // further read.
        XMLAttribute[] attributes = parser.getAttributes();
        for (int i = 0; i < attributes.length; i++) {
            XMLAttribute attribute = attributes[i];
            callback.attribute(attribute.getName(), attribute.getValue());

        }
        return parser.getCurrentBuffer();
    }
}
