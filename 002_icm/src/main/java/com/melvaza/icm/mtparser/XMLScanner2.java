/*
 * Splits XML-like text into tokens. It sorts each character into a token class with tokenOf, and
 * nextState moves a state machine to a new state and picks an action, which resolve then carries
 * out. Each read returns a result code: BUFFER for text, KEYWORD for a tag body, EKEYWORD for an
 * end tag, SYMWORD for a self-closing tag, or EOF. The token's characters stay in buffer for
 * getBuffer and fetchTagName. Entities are expanded through escapeMap or as numeric references
 * while text is collected, and a one-character pushback holds the '<' that ends a text run. The
 * listener's abortThread is checked before each token.
 */
package com.melvaza.icm.mtparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;

public class XMLScanner2
	implements MLLexListener, Scanner
{
	private static final long serialVersionUID = 1000000000000L;
	/**
	 * Character 255, the value the "yumlat" entity expands to.
	 */
	public static final char YUMLAT = (char) 255;

	/**
	 * Result codes returned by read; resolve produces all of them except UNITIALIZED, and
	 * getValName turns them into text.
	 */
	public static final int UNITIALIZED = 0;
	public static final int BUFFER = 1;
	public static final int KEYWORD = 2;
	public static final int EKEYWORD = 3;
	public static final int DEBUGCMD = 4;
	public static final int SYMWORD = 5;
	public static final int EOF = 6;

	/**
	 * The current machine state and the last action chosen by nextState; resolve resets both to
	 * ST_INIT and AC_NOTHING at the start of each token.
	 */
	protected int state;
	protected int action;
	protected boolean debug;

	/**
	 * Characters of the current token; resolve replaces it with a new StringBuffer on each call
	 * and on AC_CLEARBUF, so getBuffer shows only the latest token.
	 */
	protected StringBuffer buffer;
	/**
	 * Entity names, without '&' and ';', mapped to Characters; filled once by the static block and
	 * shared by every instance.
	 */
	protected static Hashtable escapeMap = new Hashtable();
	/**
	 * Single-slot pushback used by getChar and ungetChar.
	 */
	private boolean ungetAvailable;
	private char ungetChar;
	/**
	 * Starts at 1 and grows each time getChar pulls a fresh '\n' from the reader; a pushed-back
	 * character is not counted again.
	 */
	private int lineNumber = 1;
	/**
	 * Line on which the current token began; syntax errors report this line rather than
	 * lineNumber.
	 */
	private int cmdStrtLine;
	private Reader inS;
	/**
	 * Polled by resolve for an abort request; the constructors without a listener set it to this,
	 * whose abortThread returns false.
	 */
	private MLLexListener monitor;
    /**
     * putBack and savedRead let unread replay the last result code.
     */
    private boolean putBack;
    private int savedRead;
    /**
     * Characters pulled from the reader, including the final end-of-stream read; tell returns it.
     */
    private int size;

	protected static final char CR = '\r';

	static {
		escapeMap.put("amp", new Character('&'));
		escapeMap.put("quot", new Character('\"'));
		escapeMap.put("atilde", new Character('~'));
		escapeMap.put("nbsp", new Character(' '));
		escapeMap.put("lt", new Character('<'));
		escapeMap.put("gt", new Character('>'));
		escapeMap.put("yumlat", new Character(YUMLAT));
	}

	/**
	 * Wraps the string in a StringReader, so scanning starts at its first character.
	 */
	public XMLScanner2(String inString)
	{
		this(new StringReader(inString));
	}

	public XMLScanner2(Reader inS)
	{
		this.inS = inS;
		monitor = this;
	}

	public XMLScanner2(Reader inS, MLLexListener monitor)
	{
		this.inS = inS;
		this.monitor = monitor;
	}

	/**
	 * Decodes the stream as UTF-8 and uses this object as the abort listener.
	 */
	public XMLScanner2(InputStream in)
	{
		try
		{
			this.inS = new InputStreamReader(in, "UTF-8");
		}
		catch (Throwable x)
		{
		}
		
		monitor = this;
	}

	/**
	 * Decodes as UTF-8 and polls the caller's listener for aborts.
	 */
	public XMLScanner2(InputStream in, MLLexListener monitor)
	{
		this.inS = new InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8);
		this.monitor = monitor;
	}

	///////////////////////////////// BEHAVIOR SPECIFIC ////////////////////

	///////////////////// STATES //////////////
	/////////////////////////////////////////////////
	protected static final int ST_INIT = 0;
	/**
	 * State numbers used by nextState, from ST_INIT at 0 upward; ST_MAX is one past the highest.
	 */
	protected static final int ST_KEYWORD = 1;
	protected static final int ST_ENDWORD = 2;
	protected static final int ST_BUFFER = 3;
	protected static final int ST_ESCAPE = 4;
	protected static final int ST_DEBUG = 5;
	protected static final int ST_COMMENT = 6;
	protected static final int ST_SYMWORD = 7;
	protected static final int ST_KEYSTAGE = 8;
	protected static final int ST_QUOTE = 9;
	protected static final int ST_ESCAPE2 = 10;
	protected static final int ST_COMMENT1 = 11;
	protected static final int ST_COMMENT2 = 12;
	protected static final int ST_COMMENT3 = 13;
	protected static final int ST_COMMENT4 = 14;
	protected static final int ST_IGNORE = 15;

	protected static final int ST_MAX = 16;

	/**
	 * Readable state names for the debug trace; an id outside the table gives "UNKNOWN".
	 */
	protected static String getStatesStr(int stateId)
	{
		switch (stateId)
		{
			case ST_INIT:
				return "Init";
			case ST_KEYWORD:
				return "Keyword";
			case ST_ENDWORD:
				return "EndWord";
			case ST_BUFFER:
				return "Buffer";
			case ST_ESCAPE:
				return "Escape";
			case ST_DEBUG:
				return "Debug";
			case ST_COMMENT:
				return "Comment";
			case ST_SYMWORD:
				return "SymWord";
			case ST_KEYSTAGE:
				return "KeyStage";
			case ST_QUOTE:
				return "Quote";
			case ST_ESCAPE2:
				return "Escape2";
			case ST_COMMENT1:
				return "Comment1";
			case ST_COMMENT2:
				return "Comment2";
			case ST_COMMENT3:
				return "Comment3";
			case ST_COMMENT4:
				return "Comment4";
			case ST_IGNORE:
				return "Ignore";
		}

		return "UNKNOWN";
	}

	//////////////////// TOKENS //////////////////
	/////////////////////////////////////////////////
	protected static final int TK_LEFTBR = 0;
	/**
	 * Token classes produced by tokenOf; TK_MAX is one past the highest.
	 */
	protected static final int TK_RIGHTBR = 1;
	protected static final int TK_SLASH = 2;
	protected static final int TK_BACKSLASH = 3;
	protected static final int TK_LINEFEED = 4;
	protected static final int TK_SPACE = 5;
	protected static final int TK_OTHER = 6;
	protected static final int TK_CR = 7;
	protected static final int TK_AT = 8;
	protected static final int TK_BANG = 9;
	protected static final int TK_QUOTE = 10;
	protected static final int TK_AMPER = 11;
	protected static final int TK_SEMI = 12;
	protected static final int TK_DASH = 13;
	protected static final int TK_QUESTION = 14;

	protected static final int TK_MAX = 15;

	/**
	 * Readable token names for the debug trace.
	 */
	protected static String getTokensStr(int tokenId)
	{
		switch (tokenId)
		{
			case TK_LEFTBR:
				return "LeftBr";
			case TK_RIGHTBR:
				return "RightBr";
			case TK_SLASH:
				return "Slash";
			case TK_BACKSLASH:
				return "BackSlash";
			case TK_LINEFEED:
				return "LineFeed";
			case TK_CR:
				return "CR";
			case TK_SPACE:
				return "Space";
			case TK_OTHER:
				return "Other";
			case TK_AT:
				return "At";
			case TK_BANG:
				return "Bang";
			case TK_QUOTE:
				return "Quote";
			case TK_AMPER:
				return "&";
			case TK_SEMI:
				return ";";
			case TK_DASH:
				return "-";
			case TK_QUESTION:
				return "?";
		}

		return "UNKNOWN";
	}

	////////////////// ACTIONS ///////////////////
	/////////////////////////////////////////////////
	protected static final int AC_NOTHING = 0;
	/**
	 * What resolve does after each transition; AC_MAX is one past the highest.
	 */
	protected static final int AC_ERROR = 1;
	protected static final int AC_DONE = 2;
	protected static final int AC_UNGET = 3;
	protected static final int AC_COLLECT = 4;
	protected static final int AC_ENDWORD = 5;
	protected static final int AC_DEBUGIDENT = 6;
	protected static final int AC_SPACE = 7;
	protected static final int AC_SYMWORD = 8;
	protected static final int AC_COLESCAPE = 9;
	protected static final int AC_PROCESCAPE = 10;
	protected static final int AC_CLEARBUF = 11;

	protected static final int AC_MAX = 12;

	protected static String getActionsStr(int actionId)
	{
		switch (actionId)
		{
			case AC_NOTHING:
				return "Nothing";
			case AC_ERROR:
				return "Error";
			case AC_DONE:
				return "Done";
			case AC_UNGET:
				return "Unget";
			case AC_COLLECT:
				return "Collect";
			case AC_ENDWORD:
				return "EndwordDone";
			case AC_DEBUGIDENT:
				return "DebugIdent";
			case AC_SPACE:
				return "Space";
			case AC_SYMWORD:
				return "SymWordDone";
			case AC_COLESCAPE:
				return "CollectEscape";
			case AC_PROCESCAPE:
				return "ProcessEscape";
			case AC_CLEARBUF:
				return "ClearBuf";
		}

		return "UNKNOWN";
	}

	// States without a transition for a token leave the action at AC_ERROR.
	public void nextState(int token)
	{
		// Kept only so the debug trace can print the state the token was read in.
		int old_state = state;
		action = AC_ERROR;

		// Trace of "<a>" from ST_INIT: '<' goes to ST_KEYSTAGE, 'a' goes to ST_KEYWORD and is
		// collected, and '>' returns to ST_INIT with AC_DONE, so resolve returns KEYWORD with
		// buffer "a".
		switch (state)
		{
			// CR and LF before any text are dropped, so leading line breaks produce no BUFFER
			// token, while a leading space or tab starts a text run.
			case ST_INIT:

				switch (token)
				{
					case TK_AMPER:
						state = ST_ESCAPE2;
						action = AC_NOTHING;
						break;

					case TK_BANG:
					case TK_QUOTE:
					case TK_SPACE:
					case TK_SLASH:
					case TK_BACKSLASH:
					case TK_DASH:
					case TK_QUESTION:
					case TK_RIGHTBR:
					case TK_SEMI:
					case TK_OTHER:
						state = ST_BUFFER;
						action = AC_COLLECT;
						break;

					case TK_LEFTBR:
						state = ST_KEYSTAGE;
						action = AC_NOTHING;
						break;

					case TK_AT:
						state = ST_DEBUG;
						action = AC_NOTHING;
						break;

					case TK_CR:
					case TK_LINEFEED:
						state = ST_INIT;
						action = AC_NOTHING;
						break;
				}

				break;

			// Inside "<!--": every character is skipped, and a dash moves on toward the closing
			// "-->".
			case ST_COMMENT:

				switch (token)
				{
					case TK_DASH:
						state = ST_COMMENT3;
						action = AC_NOTHING;
						break;

					default:
						state = ST_COMMENT;
						action = AC_NOTHING;
						break;
				}

				break;

			// Just after '<': '/' starts an end tag, '!' a comment or declaration, '?' a section
			// skipped up to '>', and "<>" returns KEYWORD with an empty buffer.
			case ST_KEYSTAGE:

				switch (token)
				{
					case TK_LEFTBR:
						state = ST_INIT;
						action = AC_ERROR;
						break;

					case TK_RIGHTBR:
						state = ST_INIT;
						action = AC_DONE;
						break;

					case TK_SLASH:
						state = ST_ENDWORD;
						action = AC_NOTHING;
						break;

					case TK_CR:
						state = ST_KEYWORD;
						action = AC_NOTHING;
						break;

					case TK_OTHER:
					case TK_BACKSLASH:
					case TK_LINEFEED:
					case TK_SPACE:
					case TK_AT:
					case TK_AMPER:
					case TK_QUOTE:
					case TK_SEMI:
					case TK_DASH:
						state = ST_KEYWORD;
						action = AC_COLLECT;
						break;

					case TK_BANG:
						state = ST_COMMENT1;
						action = AC_NOTHING;
						break;

					case TK_QUESTION:
						state = ST_IGNORE;
						action = AC_NOTHING;
						break;
				}

				break;

			// After "<!": a dash may open a comment, and anything else, such as a declaration, is
			// skipped up to '>'.
			case ST_COMMENT1:

				switch (token)
				{
					case TK_LEFTBR:
						state = ST_INIT;
						action = AC_ERROR;
						break;

					case TK_RIGHTBR:
						state = ST_INIT;
						action = AC_DONE;
						break;

					case TK_DASH:
						state = ST_COMMENT2;
						action = AC_CLEARBUF;
						break;

					default:
						state = ST_IGNORE;
						action = AC_CLEARBUF;
						break;
				}

				break;

			// After "<!-": a second dash enters the comment; otherwise collection restarts as a
			// tag body, so "<!-x>" returns KEYWORD with buffer "x".
			case ST_COMMENT2:

				switch (token)
				{
					case TK_LEFTBR:
						state = ST_INIT;
						action = AC_ERROR;
						break;

					case TK_RIGHTBR:
						state = ST_INIT;
						action = AC_DONE;
						break;

					case TK_OTHER:
					case TK_LINEFEED:
					case TK_SPACE:
					case TK_BACKSLASH:
					case TK_AT:
					case TK_BANG:
					case TK_AMPER:
					case TK_SEMI:
					case TK_QUESTION:
					case TK_SLASH:
						state = ST_KEYWORD;
						action = AC_COLLECT;
						break;

					case TK_CR:
						state = ST_KEYWORD;
						action = AC_NOTHING;
						break;

					case TK_QUOTE:
						state = ST_QUOTE;
						action = AC_COLLECT;
						break;

					case TK_DASH:
						state = ST_COMMENT;
						action = AC_NOTHING;
						break;
				}

				break;

			// One dash seen inside a comment; any other character falls back to ST_COMMENT.
			case ST_COMMENT3:

				switch (token)
				{
					case TK_DASH:
						state = ST_COMMENT4;
						action = AC_NOTHING;
						break;

					default:
						state = ST_COMMENT;
						action = AC_NOTHING;
						break;
				}

				break;

			// Two dashes seen; '>' closes the comment with AC_NOTHING, so resolve keeps reading
			// and the comment yields no token.
			case ST_COMMENT4:

				switch (token)
				{
					case TK_RIGHTBR:
						state = ST_INIT;
						action = AC_NOTHING;
						break;

					default:
						state = ST_COMMENT;
						action = AC_NOTHING;
						break;
				}

				break;

			// Text run: '<' ends it through AC_UNGET so the next read starts the tag, '&' starts
			// an entity, and CR is kept here although ST_INIT drops it.
			case ST_BUFFER:

				switch (token)
				{
					case TK_BANG:
					case TK_QUOTE:
					case TK_SPACE:
					case TK_SLASH:
					case TK_BACKSLASH:
					case TK_AT:
					case TK_CR:
					case TK_DASH:
					case TK_OTHER:
					case TK_QUESTION:
					case TK_LINEFEED:
					case TK_RIGHTBR:
					case TK_SEMI:
						state = ST_BUFFER;
						action = AC_COLLECT;
						break;

					case TK_LEFTBR:
						state = ST_INIT;
						action = AC_UNGET;
						break;

					case TK_AMPER:
						state = ST_ESCAPE;
						action = AC_NOTHING;
						break;
				}

				break;

			// Inside a quoted value, '<' and '>' are collected instead of ending the tag; the
			// quotes themselves are also collected.
			case ST_QUOTE:

				switch (token)
				{
					case TK_SLASH:
					case TK_BACKSLASH:
					case TK_LINEFEED:
					case TK_RIGHTBR:
					case TK_SPACE:
					case TK_BANG:
					case TK_AMPER:
					case TK_QUESTION:
					case TK_DASH:
					case TK_OTHER:
					case TK_AT:
					case TK_SEMI:
					case TK_CR:
					case TK_LEFTBR:
						state = ST_QUOTE;
						action = AC_COLLECT;
						break;

					case TK_QUOTE:
						state = ST_KEYWORD;
						action = AC_COLLECT;
						break;
				}

				break;

			// After "</": the name is collected until '>', so "</a>" returns EKEYWORD with buffer
			// "a"; CR is dropped.
			case ST_ENDWORD:

				switch (token)
				{
					case TK_RIGHTBR:
						state = ST_INIT;
						action = AC_ENDWORD;
						break;

					case TK_LEFTBR:
						state = ST_INIT;
						action = AC_ERROR;
						break;

					case TK_CR:
						state = ST_ENDWORD;
						action = AC_NOTHING;
						break;

					case TK_SPACE:
					case TK_LINEFEED:
					case TK_OTHER:
					case TK_BANG:
					case TK_AT:
					case TK_AMPER:
					case TK_QUOTE:
					case TK_SEMI:
					case TK_SLASH:
					case TK_BACKSLASH:
					case TK_DASH:
					case TK_QUESTION:
						state = ST_ENDWORD;
						action = AC_COLLECT;
						break;
				}

				break;

			// Entity begun at the start of a token; its name is gathered into escapeBuf until ';',
			// then text collection continues in ST_BUFFER.
			case ST_ESCAPE2:

				switch (token)
				{
					case TK_SEMI:
						state = ST_BUFFER;
						action = AC_PROCESCAPE;
						break;

					default:
						state = ST_ESCAPE2;
						action = AC_COLESCAPE;
						break;
				}

				break;

			// Same as ST_ESCAPE2 but entered from inside a text run; a '<' before the ';' becomes
			// part of the entity name.
			case ST_ESCAPE:

				switch (token)
				{
					case TK_SEMI:
						state = ST_BUFFER;
						action = AC_PROCESCAPE;
						break;

					default:
						state = ST_ESCAPE;
						action = AC_COLESCAPE;
						break;
				}

				break;

			// Tag body: '/' may mark a self-closing tag, a quote enters ST_QUOTE, and a second '<'
			// is a syntax error.
			case ST_KEYWORD:

				switch (token)
				{
					case TK_LEFTBR:
						state = ST_INIT;
						action = AC_ERROR;
						break;
					case TK_RIGHTBR:
						state = ST_INIT;
						action = AC_DONE;
						break;
					case TK_SLASH:
						state = ST_SYMWORD;
						action = AC_NOTHING;
						break;
					case TK_BACKSLASH:
					case TK_LINEFEED:
					case TK_SPACE:
					case TK_OTHER:
					case TK_AT:
					case TK_BANG:
					case TK_AMPER:
					case TK_SEMI:
					case TK_DASH:
					case TK_QUESTION:
						state = ST_KEYWORD;
						action = AC_COLLECT;
						break;
					case TK_CR:
						state = ST_KEYWORD;
						action = AC_NOTHING;
						break;
					case TK_QUOTE:
						state = ST_QUOTE;
						action = AC_COLLECT;
						break;
				}

				break;

			// '/' followed by '>' ends a self-closing tag, so "<br/>" returns SYMWORD with buffer
			// "br"; otherwise the slash is dropped and scanning resumes, so "<a/b>" returns
			// KEYWORD with "ab".
			case ST_SYMWORD:

				switch (token)
				{
					case TK_RIGHTBR:
						state = ST_INIT;
						action = AC_SYMWORD;
						break;

					default:
						state = ST_KEYWORD;
						action = AC_COLLECT;
						break;
				}

				break;

			// Skips everything up to '>' and produces no token.
			case ST_IGNORE:

				switch (token)
				{
					case TK_RIGHTBR:

						state = ST_INIT;
						action = AC_NOTHING;

						break;

					default:

						state = ST_IGNORE;
						action = AC_NOTHING;
						break;
				}

				break;
		}

		if (debug)
		{
			System.out.print("state=");
			System.out.print(getStatesStr(old_state));
			System.out.print(" token= ");
			System.out.print(getTokensStr(token));
			System.out.print("(");
			System.out.print(token);
			System.out.print(")");
			System.out.print(" next_state=");
			System.out.print(getStatesStr(state));
			System.out.print(" action=");
			System.out.println(getActionsStr(action));
		}
	}

	public int getState()
	{
		return state;
	}

	public int getAction()
	{
		return action;
	}

	/**
	 * Tab counts as TK_SPACE; letters, digits, '=' and every other unlisted character are
	 * TK_OTHER.
	 */
	private int tokenOf(char ch)
	{
		switch (ch)
		{
			case '\n':
				return TK_LINEFEED;
			case CR:
				return TK_CR;
			case '<':
				return TK_LEFTBR;
			case '>':
				return TK_RIGHTBR;
			case '\\':
				return TK_BACKSLASH;
			case '/':
				return TK_SLASH;
			case ' ':
				return TK_SPACE;
			case '\t':
				return TK_SPACE;
			case '!':
				return TK_BANG;
			case '&':
				return TK_AMPER;
			case '\"':
				return TK_QUOTE;
			case ';':
				return TK_SEMI;
			case '-':
				return TK_DASH;
			case '?':
				return TK_QUESTION;
			default:
				return TK_OTHER;
		}
	}

	/**
	 * Returns the pushed-back character first, without touching size or lineNumber.
	 */
	private char getChar()
		throws IOException
	{
		if (ungetAvailable)
		{
			ungetAvailable = false;
			return ungetChar;
		}

		// The cast turns the reader's end-of-stream value -1 into 0xffff, which resolve checks
		// for.
		char new_char = (char) inS.read();
                size++;

		if (new_char == '\n')
		{
			lineNumber++;

			if (debug)
			{
				System.out.print("LINE:");
				System.out.println(lineNumber);
			}
		}

		return new_char;
	}

	/**
	 * Only one character is held; a second call before getChar replaces the first.
	 */
	private void ungetChar(char ch)
	{
		ungetChar = ch;
		ungetAvailable = true;
	}

	// Returns the last token again if unread() was called.
	public int read()
		throws XMLException
	{
                // After unread, the saved code is returned without scanning, and buffer still
                // holds the text of that same token.
                if (putBack) 
                {
                   putBack = false;
                   return savedRead;
                }

		savedRead = resolve();
                return savedRead;
	}

	/**
	 * Scans one token: it resets buffer and the machine, then feeds characters through tokenOf and
	 * nextState until an action returns a code or throws.
	 */
	private int resolve()
		throws XMLException
	{
		char ch;
		// Collects an entity name between '&' and ';'; a fresh one is started after each
		// expansion.
		StringBuffer escapeBuf = new StringBuffer();

		cmdStrtLine = lineNumber;

		buffer = new StringBuffer(100);
		state = ST_INIT;
		action = AC_NOTHING;

		if (debug)
		{
			System.out.print("READ ");
			System.out.println(cmdStrtLine);
		}
			
		// Checked once per token, before any character is read.
		if (monitor.abortThread())
		{
			throw new XMLException("User Aborted", lineNumber);
		};

		try{

			while (true)
			{
				ch = getChar();

				// end of stream: read() returned -1
				if (ch == 0xffff)
				{
					if (debug)
						System.out.println("return EOF");

					// End of input is reported even in the middle of a token; for "abc" with no
					// '<' the result is EOF with buffer "abc".
					return EOF;
				}

				if (debug)
				{
					System.out.print("ch=");
					System.out.print(ch);
					System.out.print("(");
					System.out.print((int) ch);
					System.out.print(")");
				}

				nextState(tokenOf(ch));

				switch (action)
				{
					case AC_NOTHING :
					{
						break;
					}

					// Uses cmdStrtLine, the line where the failing token began.
					case AC_ERROR :
					{
						    throw new XMLException("Syntax Error", cmdStrtLine);
					}

					case AC_DONE :
					{
						if (debug)
							System.out.println("return KEYWORD");
						
						return KEYWORD;
					}

					case AC_COLLECT :
					{
						buffer.append(ch);
						break;
					}

					case AC_ENDWORD :
					{
						if (debug)
							System.out.println("return EKEYWORD");

						return EKEYWORD;
					}

					case AC_DEBUGIDENT :
					{
						if (debug)
							System.out.println("return DEBUGCMD");
						
						return DEBUGCMD;
					}

					case AC_SYMWORD :
					{
						if (debug)
							System.out.println("return SYMWORD");

						return SYMWORD;
					}

					// Holds the '<' back so the next resolve meets it in ST_INIT; "hi<a>" gives
					// BUFFER "hi" and then KEYWORD "a".
					case AC_UNGET :
					{
						ungetChar(ch);
						if (debug)
							System.out.println("return BUFFER");

						return BUFFER;
					}

					case AC_SPACE :
					{
						buffer.append(' ');
						break;
					}

					case AC_COLESCAPE :
					{
						escapeBuf.append(ch);
					    break;
					}

					// Expands the gathered name into buffer, so "&lt;" appends '<'.
					case AC_PROCESCAPE :
					{
						processEscape(escapeBuf.toString(), buffer);
						escapeBuf = new StringBuffer();
						break;
					}

					case AC_CLEARBUF :
					{
						if (debug)
							System.out.println("--- CLEAR BUF");

						buffer = new StringBuffer(100);
						break;
					}

					default :
					{
						System.err.println("XMLScanner2.resolve Unknown action " + action);
					}
				}
			}
		}
		catch(IOException e)
		{
			// Read failures are printed and rethrown as XMLException.
			System.out.println("INTERNAL ERROR:");
			e.printStackTrace();
			throw new XMLException("I/O Error: " + e.getMessage());
		}
		catch (Throwable e)
		{
			// Syntax and abort errors pass through unchanged; others, such as a
			// NumberFormatException from a malformed "&#...;" reference, are wrapped.
			if (e instanceof XMLException)
				throw (XMLException) e;
			e.printStackTrace();

			String msg = "Unhandled internal exception: " + e.getMessage();
			throw new XMLException(msg);
		}
	}

	/**
	 * Text of the most recent token, with entities already expanded.
	 */
	public String getBuffer()
	{
		return buffer.toString();
	}

	/**
	 * Names for read's result codes; values outside the table are shown with their number.
	 */
	public static String getValName(int value)
	{
		switch (value)
		{
			case UNITIALIZED :
				return "UNITIALIZED";
			case BUFFER :
				return "BUFFER";
			case KEYWORD :
				return "KEYWORD";
			case EKEYWORD :
				return "EKEYWORD";
			case DEBUGCMD :
				return "DebugCmd";
			case SYMWORD :
				return "SYMWORD";
			case EOF :
				return "EOF";
		}
		return "UNKNOWN(" + value + ")";
	}


    public int getCmdStrtLine()
	{
		return cmdStrtLine;
	}

	public int getLineNumber()
	{
		return lineNumber;
	}

    /**
     *  Turns debugging on or off.
     */
	public void setDebug(boolean debug)
	{
		this.debug = debug;
	}
 
   
    /**
     * Makes the next read return the last result code again; two calls still replay it only once.
     */
    public void unread()
    {
        putBack = true;
    }


	/**
	 * Named entities come from escapeMap, with case-sensitive lookup. Otherwise "#x41" is parsed
	 * as hex and "#65" as decimal, both appending 'A' through appendCodePoint. Any other name is
	 * written back unchanged as "&name;".
	 */
	private void processEscape(String escapeBuffer, StringBuffer dest)
	{
		Character mapping = (Character) escapeMap.get(escapeBuffer);

		if (mapping == null)
		{
			if (escapeBuffer.startsWith("#x"))
				dest.appendCodePoint(Integer.parseInt(escapeBuffer.substring(2), 16));
			else if (escapeBuffer.startsWith("#"))
				dest.appendCodePoint(Integer.parseInt(escapeBuffer.substring(1)));
			else
				dest.append('&').append(escapeBuffer).append(';');
			return;
		}

		dest.append(mapping.charValue());
	}

	/////////////////////// INTERFACE METHODS
	public boolean abortThread()
	{
		// The default listener never asks to abort.
		return false;
	}

        /**
         * Count of characters taken from the reader so far.
         */
        public int tell()
        {
           return size;
        }
        /**
         * Hands the latest token's text to XMLSubLex and returns the name it extracts.
         */
        public String fetchTagName(XMLSubLexCB callback) throws XMLException
        {
           XMLSubLex attributes = new XMLSubLex(getBuffer());
		   String tag = attributes.fetchTagName(callback);
           return tag;
        }
}
