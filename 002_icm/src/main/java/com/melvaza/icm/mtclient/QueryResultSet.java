/*
 * Holds a list of QueryResult entries that is filled either one at a time or from the "result"
 * children of a parse tree. It can be sorted in place, and it can be written back out as a
 * "searchResult" tree. Sorting uses Collections.sort, so the natural ordering of QueryResult
 * decides the rank. toString goes through the same tree conversion.
 */
package com.melvaza.icm.mtclient;

import com.melvaza.icm.mtparser.XMLParseTree;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

public class QueryResultSet
{
	private Vector resultSet = new Vector();

	public QueryResultSet()
	{
	}

	public void addResult(String uid, String label, int score)
	{
		QueryResult sr = new QueryResult(uid, label, score);
		resultSet.addElement(sr);
	}

	public Enumeration getResults()
	{
		return resultSet.elements();
	}

	public Vector getResultSet()
	{
		// Returns the live Vector, so any change a caller makes to it changes this set.
		return resultSet;
	}

	public void rank()
	{
		Collections.sort(resultSet);
	}

	void fromParseTree(XMLParseTree pt)
	{
		Enumeration results = pt.getValues("result");
		// The set is appended to, not replaced, and it stays unchanged when the tree has no
		// "result" values.
		if (results != null)
		{
			while (results.hasMoreElements())
			{
				XMLParseTree resPT = (XMLParseTree)results.nextElement();
				QueryResult tmp = new QueryResult(resPT);
				resultSet.addElement(tmp);
			}
		}
	}

	void toParseTree(XMLParseTree pt)
	{
		pt.setKeyword("searchResult");
		for(int i=0; i<resultSet.size(); i++)
		{
			QueryResult result = (QueryResult)resultSet.elementAt(i);
			// Each result gets its own fresh child of pt, which the result fills in itself.
			XMLParseTree tmp = pt.newParseTree("");
			result.toParseTree(tmp);
		}
	}

	public String toString()
	{
		XMLParseTree tmp = new XMLParseTree();
		toParseTree(tmp);
		return tmp.toString();
	}
}
