/*
 * Static readers that pull fields out of an SVTerm parse tree. Single fields such as UID, label
 * and definition are returned as strings, with null when the tag is absent. Repeated tags are
 * returned as Vectors of each element's raw buffer text. Parent and child links are returned as
 * the UREF value of each element. Each list reader returns null rather than an empty Vector when
 * the tag is absent.
 */
package com.melvaza.icm.mtclient;

import com.melvaza.icm.mtparser.XMLParseTree;

import java.util.Enumeration;
import java.util.Vector;

/**
* SVTermUtil -- utilities class for SVTerms
*/
class SVTermUtil
{
	public static String getUID(XMLParseTree pt)
	{
		return pt.getStringValue("UID", null);
	}

	public static String getLabel(XMLParseTree pt)
	{
		return pt.getStringValue("label", null);
	}

	public static String getDefinition(XMLParseTree pt)
	{
		return pt.getStringValue("definition", null);
	}

	/**
	 * Alts, clues and train and test file IDs are all plain repeated tags, so they share
	 * getUserDefined.
	 */
	public static Vector getAlts(XMLParseTree pt)
	{
		return getUserDefined(pt, "alt");
	}

	public static Vector getClues(XMLParseTree pt)
	{
		return getUserDefined(pt, "clue");
	}

	public static Vector getTrainFileIDs(XMLParseTree pt)
	{
		return getUserDefined(pt, "TrainFile");
	}

	public static Vector getTestFileIDs(XMLParseTree pt)
	{
		return getUserDefined(pt, "TestFile");
	}

	public static Vector getParentUIDs(XMLParseTree pt)
	{
		// A null enumeration means the tree has no parent tags, and the caller then gets null
		// instead of an empty list.
		Enumeration parents = pt.getValues("parent");
		if (parents != null)
		{
			Vector result = new Vector();
			while (parents.hasMoreElements())
			{
				XMLParseTree parent = (XMLParseTree) parents.nextElement();
				// Each parent element holds its link in a "UREF" value, so the Vector is a list of
				// parent UIDs in document order.
				result.addElement(parent.getStringValue("UREF"));
			}
			return result;
		}
		else
			return null;
	}

	public static Vector getChildUIDs(XMLParseTree pt)
	{
		Enumeration children = pt.getValues("child");
		if (children != null)
		{
			Vector result = new Vector();
			while (children.hasMoreElements())
			{
				XMLParseTree child = (XMLParseTree) children.nextElement();
				result.addElement(child.getStringValue("UREF"));
			}
			return result;
		}
		else
			return null;
	}

	public static Vector getUserDefined(XMLParseTree pt, String tag)
	{
		Enumeration values = pt.getValues(tag);
		if (values != null)
		{
			Vector vals = new Vector();
			while (values.hasMoreElements())
			{
				XMLParseTree parseTree = (XMLParseTree) values.nextElement();
				// Takes the element's buffer text as is. For example, two "alt" tags give a Vector
				// of two strings in document order.
				vals.addElement(parseTree.getBuffer());
			}
			return vals;
		}
		else
			return null;
	}
}
