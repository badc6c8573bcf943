package com.melvaza.icm.mtparser;

import com.melvaza.icm.utils.StringVector;

import java.util.Enumeration;

/**
 * This class provides operations to deal with Strings in the XMLParseTree
 */
public class StringVectorHelper {
	
	/**
	 * This method reads strings from an XMLParseTree given a list tag.
	 * Given a subTree and a list tag, create and fill a StringVector
	 * with the list values.
	 * @param  src  The parse tree from which to read.
	 * @param  tag   The tag that contains the strings to read.
	 * @return    The filled StringVector, or a vector of length zero if
	 *            the source contains no string values.
	 */
	public static StringVector fromParseTree(XMLParseTree src, String tag)
	{
		StringVector resultVector = new StringVector();
		// When the tag is absent, getValues gives null and the result is an empty vector, not
		// null.
		for(Enumeration el = src.getValues(tag); el != null && el.hasMoreElements();){
			XMLParseTree pt = (XMLParseTree)el.nextElement();
			resultVector.addString(pt.getBuffer());
		}
		return resultVector;
	}

    /**
	 * This method constructs XML output for the StringVector portion of the parse tree.
	 * @param  dest  The destination parse tree.
	 * @param  tag   The tag with which strings are to be output.
	 * @param  sv    The StringVector.
     */
	public static void toParseTree(XMLParseTree dest, String tag, StringVector sv)
	{
		// One element is written per string, in order, so fromParseTree with the same tag reads
		// them back in that order. An empty vector adds nothing.
		for(int i=0, len=sv.size(); i<len; i++){
			dest.addValue(tag, sv.stringAt(i));
		}
	}

}
