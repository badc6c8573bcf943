package com.melvaza.icm.metadatamgr;

import com.melvaza.icm.mtparser.XMLParseTree;

import java.util.Enumeration;
import java.util.Vector;

/**
 *  Basic ResultSet, a list of Descriptors that can be converted to and from
 *  an XML parse tree.
 */
public class ResultSet {

	private Vector list = new Vector();

	/**
	 *  Basic way to add a Descriptor to this ResultSet
	 *
	 * @param src  the Descriptor to add.
	 */

	public void addElement(Descriptor src) {
		list.addElement(src);
	}

	/**
	 *  Converts an XML parse tree to a Descriptor, and adds it to the list
	 *  of stuff in this resultset.
	 *
	 * @param src  An XML parse tree.
	 */

	public void addElement(XMLParseTree src) {
		Descriptor descriptor = new Descriptor(src);
		list.addElement(descriptor);
	}

	/**
	 *  This is used to get a particular Descriptor from the set.
	 *
	 * @param i  The index of the desired Descriptor.
	 * @return The Descriptor at the requested index.
	 */

	public Descriptor elementAt(int i) {
		return (Descriptor) list.elementAt(i);
	}

	/**
	 *  The size of this ResultSet.
	 *
	 * @return The number of items in the list.
	 */

	public int size() {
		return list.size();
	}

	/**
	 *  No ranking to be done here, so this is a null method.
	 */
	public void rank() {
	}

	/**
	 *  Empties out this ResultSet and regenerates a blank index list.
	 */

	public void reset() {
		list = new Vector();
	}

	/**
	 *  Flattens out this ResultSet into an XMLParseTree which is supplied
	 *  as a parameter.
	 *
	 * @param dest The XMLParseTree that will hold the results.
	 */
	public void toParseTree(XMLParseTree dest) {
		XMLParseTree pt = dest.newParseTree("DFceResultSet");
		int len = size();
		for (int i = 0; i < len; i++) {
			Descriptor descriptor = elementAt(i);
			XMLParseTree destPt = pt.newParseTree("DFceDescriptor");
			descriptor.toParseTree(destPt);
		}
	}

	/**
	 *  Takes an XML parse tree, and converts it into this ResultSet.
	 *
	 * @param src The XMLParseTree holding the results.
	 */
	public void fromParseTree(XMLParseTree src) {
		reset();
		XMLParseTree pt = src.getValue("DFceResultSet");
		java.util.Enumeration el = pt.getValues("DFceDescriptor");
		while (el != null && el.hasMoreElements()) {
			XMLParseTree destPt = (XMLParseTree) el.nextElement();
			addElement(destPt);
		}
	}
}
