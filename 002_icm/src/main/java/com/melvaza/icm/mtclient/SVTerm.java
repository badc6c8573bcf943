/*
 * Wraps one SVTerm parse tree and reads its fields through SVTermUtil. The tree comes from the
 * constructor or from loadXMLString. The no-argument constructor leaves the tree null until
 * loadXMLString is called, and toString returns null in that state.
 */
package com.melvaza.icm.mtclient;

import com.melvaza.icm.mtparser.XMLParseTree;

import java.util.Vector;

/**
* SVTerm -- represents a SVTerm
*/
public class SVTerm
{
	private XMLParseTree pt;
	public SVTerm()
	{
	}

	public XMLParseTree getSVTerm()
	{
		return pt;
	}

	public SVTerm(XMLParseTree pt)
	{
		this.pt = pt;
	}

	public String getUID()
	{
		return SVTermUtil.getUID(pt);
	}

	public String getLabel()
	{
		return SVTermUtil.getLabel(pt);
	}

	/**
	 * The description is read from the tree's "definition" value.
	 */
	public String getDescription()
	{
		return SVTermUtil.getDefinition(pt);
	}

	public Vector getAlts()
	{
		return SVTermUtil.getAlts(pt);
	}

	public Vector getTrainFileIDs()
	{
		return SVTermUtil.getTrainFileIDs(pt);
	}

	public Vector getTestFileIDs()
	{
		return SVTermUtil.getTestFileIDs(pt);
	}

	public Vector getParentUIDs()
	{
		return SVTermUtil.getParentUIDs(pt);
	}

	public Vector getChildUIDs()
	{
		return SVTermUtil.getChildUIDs(pt);
	}

	public Vector getUserDefined(String tagName)
	{
		return SVTermUtil.getUserDefined(pt, tagName);
	}

	public void loadXMLString(String xml)
		throws Exception
	{
		// A new tree replaces any earlier one before parsing, so a parse failure leaves a partly
		// loaded tree in place.
		pt = new XMLParseTree();
		pt.loadXMLString(xml);
	}
	
	public String toString()
	{
		if (pt != null) return pt.toString();
		return null;
	}
}
