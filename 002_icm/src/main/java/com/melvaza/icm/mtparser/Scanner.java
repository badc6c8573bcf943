package com.melvaza.icm.mtparser;

/**
 * This interface describes the XML scanner.
 *
 */

public interface Scanner
{
	/** This constant defines the y umlaut character (\u00ff). */
	public static final char YUMLAT = 255;

	/**
	 * This member defines the token exported by the scanner.
	 */
	public static final int UNITIALIZED = 0;
	/**
	 * This member defines the token exported by the scanner.
	 */
	public static final int BUFFER      = 1;
	/**
	 * This member defines the token exported by the scanner.
	 */
	public static final int KEYWORD     = 2;
	/**
	 * This member defines the token exported by the scanner.
	 */
	public static final int EKEYWORD    = 3;
	/**
	 * This member defines the return code for debug command.
	 */
	public static final int DEBUGCMD    = 4;
	/**
	   * This member defines the return code for symbol words.
	   */
    public static final int SYMWORD     = 5;
	/**
	 * This member defines the return code for EOF.
	 */
	public static final int EOF         = 6;

	/**
	 * This method enables or disables the lexer debug commands.
	 * @param  flag  TRUE to enable debugging, FALSE to disable.
	 */
	public void setDebug(boolean flag);

	/**
	 * This method pushes the token back at the front of the stream.
	 */
	public void unread();

    /**
     * This method is used to fetch the tag name from the xml stream.
     * @param cb The call-back to use.
     * @return The tag name that is read.
     * @exception XMLException If an error occurs.
     * @see com.melvaza.icm.mtparser.XMLSubLexCB
     * @see com.melvaza.icm.mtparser.XMLException
     */
    public String fetchTagName( XMLSubLexCB cb ) throws XMLException;

	/**
	 * This method is used to fetch the next token.
	 * @return  The token type read.
	 * throws XMLException Thrown when an error occurs in XML scanning.
	 */
	public int read() throws XMLException;

    /**
     * This method is used to fetch the content of the current buffer token.
     * @return  The string data read.
     */
    public String getBuffer();

	/**
	 * This method is used to get the line number of the first line of a text block
	 * collected in the latest scan.
	 */
	public int getCmdStrtLine();

	/**
	 * This method returns the current line number.
	 */
	public int getLineNumber();

	/**
     * This method is called by the scanner to ask if the thread has been
     * aborted from the client.
     *
	 * @return  Return TRUE if the thread has been aborted.
	 */
	public boolean abortThread();

	/**
	 * This method returns the character count of this buffer.
	 * @return  The character count of the buffer.
	 */
	public int tell();
}
