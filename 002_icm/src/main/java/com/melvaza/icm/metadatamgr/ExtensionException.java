package com.melvaza.icm.metadatamgr;

/**
 *  Exception thrown for an unknown file extension.
 */
public class ExtensionException extends Exception {

	/**
	 *  The default constructor, with a message about an unknown extension.
	 */

	public ExtensionException() {
		super("Unkown file extension.");
	}

	/**
	 *  A constructor that takes in a String that will be attached to this
	 *  exception.
	 *
	 * @param s The message of this exception.
	 */

	public ExtensionException(String s) {
		super(s);
	}
}
