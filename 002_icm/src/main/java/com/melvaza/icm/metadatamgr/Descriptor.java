package com.melvaza.icm.metadatamgr;

import com.melvaza.icm.dbm.DbUID;
import com.melvaza.icm.mtclient.QueryResult;
import com.melvaza.icm.mtclient.SVTerm;
import com.melvaza.icm.mtparser.XMLParseTree;

/**
 *  The simple representation for a classification found by Metatagger.
 *  Used to wrap mtclient objects into a friendlier java class.
 */

public class Descriptor {

	public final static int NONE = 1;
	public final static int SINGLE = 2;
	public final static int DESCENDENT = 3;
	public final static int RELATION = 4;

	private String label;
	private String code;
	private String prefix;
	private boolean rank;
	private boolean implicit;
	private int count;
	private int relationType = NONE;
	private String relation = "";

	private XMLParseTree source;

	/**
	 *  Populates this Descriptor with the supplied XML parse tree.
	 *
	 * @param s  The XMLParseTree to be placed into this Descriptor.
	 */

	public Descriptor(XMLParseTree s) {
		fromParseTree(s);
	}

	/**
	 *  A basic, copy constructor. Takes another Descriptor and populates
	 *  this Descriptor with its properties.
	 *
	 * @param src  The Descriptor to be copied.
	 */

	public Descriptor(Descriptor src) {
		label = src.label;
		code = src.code;
		source = new XMLParseTree(src.source);
		prefix = src.prefix;
		relation = src.relation;
		implicit = src.implicit;
		rank = src.rank;
		count = src.count;
		relationType = src.relationType;
	}

	/**
	 *  Takes the QueryResult returned by the Metatagger lookup phase and
	 *  wraps its significant pieces in the new Descriptor.
	 *
	 * @param queryResult  The QueryResult to take in.
	 */

	public Descriptor(QueryResult queryResult) {
		source = new XMLParseTree("DFceDescriptor");
		label = queryResult.getLabel();
		source.setValue("label", label);
		String uid = queryResult.getUID();
		source.setValue("UID", uid);
		implicit = true;
		source.setValue("editMode", "implicit");
		DbUID uidLabel = new DbUID(uid);
		code = uidLabel.getId();
		prefix = uidLabel.getPrefix();
	}

	/**
	 *  Takes the SVTerm returned by the Metatagger lookup phase and places
	 *  its pieces into a new Descriptor.
	 *
	 * @param svTerm The SVTerm to be used to build the new Descriptor.
	 */

	public Descriptor(SVTerm svTerm) {
		source = new XMLParseTree("DFceDescriptor");
		label = svTerm.getLabel();
		source.setValue("label", label);
		String uid = svTerm.getUID();
		source.setValue("UID", uid);
		implicit = true;
		source.setValue("editMode", "implicit");
		DbUID uidLabel = new DbUID(uid);
		code = uidLabel.getId();
		prefix = uidLabel.getPrefix();
	}

	/**
	 *  Returns a string with the pieces of the Descriptor in it. Optionally
	 *  uses tabs to separate the datas.
	 *
	 * @param  tab  Whether to use spaces or tabs to separate the pieces.
	 * @return a string describing this Descriptor.
	 */

	public String toString(boolean tab) {
		StringBuffer sb = new StringBuffer();
		sb.append(code);
		sb.append(tab ? '\t' : ' ');
		sb.append(label);
		if (implicit) {
			sb.append("\timplicit");
		}
		return sb.toString();
	}

	/**
	 *  Calls toString with no parameters, getting the default arrangment.
	 *
	 * @return A string representation describing this Descriptor.
	 */

	public String toString() {
		return toString(false);
	}

	/**
	 *  Sets the rank flag of this Descriptor.
	 *
	 * @param r whether to rank or not.
	 */

	public void setRank(boolean r) {
		rank = r;
	}

	/**
	 *  Increments the count of this Descriptor.
	 */
	public void incrCount() {
		count++;
	}

	/**
	 *  Decrements the count of this Descriptor.
	 */
	public void decrCount() {
		count--;
	}

	/**
	 *  Converts what is in the supplied XML parse tree into this Descriptor's
	 *  internal form.
	 *
	 * @param s The XMLParseTree to read this Descriptor from.
	 */

	public void fromParseTree(XMLParseTree s) {
		StringBuffer sb = new StringBuffer();

		source = new XMLParseTree(s);

		label = source.getStringValue("label", "");

		String uid = source.getStringValue("UID", "::No UID");
		String editMode = source.getStringValue("editMode");
		if (editMode != null) {
			implicit = editMode.equals("implicit");
		}
		DbUID uidLabel = new DbUID(uid);
		code = uidLabel.getId();
		prefix = uidLabel.getPrefix();
	}

	/**
	 *  Flattens out the parts of this Descriptor into the supplied parse tree
	 *  (overwriting the contents any).
	 *
	 * @param s The XMLParseTree to be emptied and refilled with this
	 *   Descriptor.
	 */

	public void toParseTree(XMLParseTree s) {
		s.assign(source);
		s.setKeyword("DFceDescriptor");
	}

	/**
	 *  Sets the relation string of this Descriptor.
	 *
	 * @param r the relationship string.
	 */
	public void setRelation(String r) {
		relation = r != null ? r : null;
	}

	/**
	 *  Sets the relation type of this Descriptor.
	 *
	 * @param r the relation type.
	 */

	public void setRelationType(int r) {
		relationType = r;
	}

	/**
	 *  Sets whether this Descriptor is implicit.
	 *
	 * @param i  Sets whether the Descriptor is implicit or not.
	 */

	public void setImplicit(boolean i) {
		implicit = i;
		source.setValue("editMode", i ? "implicit" : "explicit");
	}

	/**
	 *  Returns the Descriptor's full-length UID in a nice, String format.
	 *
	 * @return  The UID associated with this Descriptor.
	 */

	public String getUID() {
		StringBuffer sb = new StringBuffer();
		sb.append(prefix);
		sb.append("::");
		sb.append(code);
		return sb.toString();
	}

	/**
	 *  Returns the vocabulary part of this Descriptor's UID. "DOGS" or
	 *  "MyVocab", for instance.
	 *
	 * @return  The vocabulary associated with this Descriptor.
	 */
	public String getVocab() {
		return prefix;
	}

	/**
	 *  Returns this Descriptor's code value.
	 *
	 * @return This Descriptor's code.
	 */

	public String getCode() {
		return code;
	}

	/**
	 *  Returns the label associated with this Descriptor.
	 *
	 * @return The label of this Descriptor.
	 */
	public String getLabel() {
		return label;
	}
}
