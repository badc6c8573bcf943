/*
 * Builds or reads one SVTerm parse tree through named accessors. Label and UID are single values.
 * Parent and child links are stored as repeated "parent" or "child" elements, each with a "UREF"
 * value, and are read back as String arrays. getID reads an integer "key" value.
 */
package com.melvaza.icm.mtdiagnostics;

import com.melvaza.icm.mtparser.XMLParseTree;

import java.util.Enumeration;
import java.util.Vector;

public class SVTermHelper
{
	private XMLParseTree svTerm;

	public SVTermHelper()
	{
		svTerm = new XMLParseTree();
		svTerm.setKeyword("SVTerm");
	}

	public SVTermHelper(XMLParseTree src)
	{
		svTerm = new XMLParseTree(src);
	}

	/**
	 * Always appends a new element, so adding the same UID twice stores it twice.
	 */
	public void addUref(String tag,String uid)
	{
		XMLParseTree uref = svTerm.newParseTree(tag);
		uref.setValue("UREF",uid);
	}

	public void addParent(String uid)
	{
		addUref("parent",uid);
	}

	public void addChild(String uid)
	{
		addUref("child", uid);
	}

	public void setLabel(String label)
	{
		svTerm.setValue("label",label);
	}

	public String getLabel()
	{
		return svTerm.getStringValue("label", "");
	}

	public void setUID(String uid)
	{
		svTerm.setValue("UID", uid);
	}

	public String getUID()
	{
		return svTerm.getStringValue("UID", "");
	}

	XMLParseTree getSVTerm()
	{
		return svTerm;
	}

	public String[] getParents()
	{
		return getUrefs("parent");
	}

	public String[] getChildren()
	{
		return getUrefs("child");
	}


	public String[] getUrefs(String tag)
	{
		Vector result = new Vector();
		Enumeration urefs = svTerm.getValues(tag);
		// A missing tag yields an empty array rather than null.
		while (urefs!=null && urefs.hasMoreElements())
		{
			XMLParseTree uref=(XMLParseTree)urefs.nextElement();
			String uid=uref.getStringValue("UREF");
			// Elements without a UREF value are skipped, so the array can be shorter than the
			// number of tags.
			if (uid!=null)
			{
				result.addElement(uid);
			}
		}
		int len=result.size();
		String[] resultStrings=new String[len];
		for (int i=0; i<len; i++)
			resultStrings[i]=(String) result.elementAt(i);
		return resultStrings;
	}

	public String toString()
	{
		return "(SVTermHelper: "+getLabel()+","+getUID()+")";
	}

	public int getID()
	{
		// A term with no "key" value gives 0.
		return svTerm.getIntValue("key", 0);
	}
}
