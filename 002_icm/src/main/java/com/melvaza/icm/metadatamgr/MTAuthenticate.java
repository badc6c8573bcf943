package com.melvaza.icm.metadatamgr;

import com.melvaza.icm.mtparser.XMLParseTree;

import java.util.Random;

/**
 *  An Authentication token specialized for the needs of authentication in
 *  MetaTagger.
 */
public class MTAuthenticate {

	private static final char[] val1 = {};

	private char[] value;
	private String name;

	/**
	 *  Creates an empty authentication token.
	 */
	public MTAuthenticate() {
		value = new char[0];
		name = "";
	}

	/**
	 *  Creates an authentication token from a name and a value.
	 *
	 * @param name the name part of this authentication token.
	 * @param value the value part of this authentication token.
	 */

	public MTAuthenticate(String name, char[] value) {
		this.name = name;
		this.value = value;
	}

	/**
	 *  Simple copy contructor. Uses another authentication token to populate
	 *  this token.
	 *
	 * @param src the token to copy.
	 */

	public MTAuthenticate(MTAuthenticate src) {
		name = src.name;
		value = src.value;
	}

	/**
	 *  Contructor which generates an authentication token stemming from
	 *  the supplied XML parse tree. The int here is used in toParseTree()
	 *  for encoding, this parameter is duplicated here.
	 *
	 * @param src the parse tree to read the token from.
	 * @param key the int used for decoding.
	 */

	public MTAuthenticate(XMLParseTree src, int key) {
		fromParseTree(src, key);
	}

	/**
	 *  Populates this authentication token with what is in the parse tree.
	 *  Note that the value is decoded using the key passed in.
	 *
	 * @param src the parse tree to read the token from.
	 * @param key the int used for decoding.
	 */

	public void fromParseTree(XMLParseTree src, int key) {
		name = src.getStringValue("name", "");
		char[] receivebuffer = src.getStringValue("value2", "").toCharArray();
		char[] maskbuffer = Integer.toString(key).toCharArray();
		int masklen = maskbuffer.length;
		int len = receivebuffer.length / 2;
		value = new char[len];
		for (int i = 0; i < len; i++) {
			char[] hexchars = new char[2];
			hexchars[0] = receivebuffer[2 * i];
			hexchars[1] = receivebuffer[2 * i + 1];
			String hexstring = new String(hexchars);
			char mask = maskbuffer[i % masklen];
			char mychar = (char) Integer.parseInt(hexstring, 16);
			value[i] = (char) (mychar ^ mask);
		}
	}

	/**
	 *  Simply converts an XML parse tree into this authentication token.
	 *
	 * @param src  The parse tree to place in this AT.
	 */

	public void fromParseTree(XMLParseTree src) {
		fromParseTree(src, 0);
	}

	/**
	 *  Places this Authentication token into an XML parse tree. A key is
	 *  passed in and used to encode the value part of this node.
	 *
	 * @param dest The parsetree to receive this data.
	 * @param key The int used for en/decoding.
	 */

	public void toParseTree(XMLParseTree dest, int key) {
		char[] maskbuffer = Integer.toString(key).toCharArray();
		int masklen = maskbuffer.length;
		int len = value.length;
		StringBuffer sendbuffer = new StringBuffer();
		for (int i = 0; i < len; i++) {
			char mask = maskbuffer[i % masklen];
			String hexstring = Integer.toHexString(value[i] ^ mask);
			if (hexstring.length() == 1) {
				sendbuffer.append("0");
			}
			sendbuffer.append(hexstring);
		}
		Random r = new Random();
		int value1 = r.nextInt();
		int value3 = value1 >> 10;
		dest.setValue("name", name);
		dest.setIntValue("value1", value1);
		dest.setValue("value2", sendbuffer.toString());
		dest.setIntValue("value3", value3);
	}

	/**
	 *  Converts this node into an XML parse tree.
	 *
	 * @param dest the parsetree to receive this data.
	 */

	public void toParseTree(XMLParseTree dest) {
		toParseTree(dest, 0);
	}

	/**
	 *  getter for this authentication token's value part.
	 *
	 * @return The value part of this token.
	 */
	public char[] getValue() {
		return this.value;
	}

	/**
	 *  Setter for the value part of this authentication token.
	 *
	 * @param value The char[] to populate the value part of this token.
	 */

	public void setValue(char[] value) {
		this.value = value;
	}

	/**
	 *  Getter for the name of this authentication token.
	 *
	 * @return The name part of this token.
	 */

	public String getName() {
		return this.name;
	}

	/**
	 *  Setter for the name part of this authentication token.
	 *
	 * @param name The String to populate the name part of this token.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 *  Takes another AT and copies its values into this AT.
	 *
	 * @param src the AT that is to be copied into this one.
	 */

	public void assign(MTAuthenticate src) {
		this.name = src.name;
		this.value = src.value;
	}

	/**
	 *  Basic toString(). Shows the name and the value of this authentication
	 *  token.
	 *
	 * @return A String representation of this AT.
	 */
	public String toString() {
		return new StringBuffer().append("(MTAuthenticate: ").append(name).append(",").append(new String(value)).append(")").toString();
	}
}
