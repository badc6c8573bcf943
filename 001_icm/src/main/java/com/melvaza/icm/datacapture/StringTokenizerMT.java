/*
 * Splits a string on a multi-character delimiter up front and hands the pieces out through both
 * Enumeration and StringTokenizer-style methods.
 */
package com.melvaza.icm.datacapture;

import java.util.Enumeration;
import java.util.Vector;

public class StringTokenizerMT implements Enumeration
{
	Enumeration elements;
	public StringTokenizerMT(String value,String atomicToken)
	{		
		process(value,atomicToken);		
	}
	
	private void process(String value,String token)
	{
		Vector tokens=new Vector();
		
		StringBuffer buffer=new StringBuffer();		
		// Adjacent or leading delimiters yield empty tokens, but a trailing one does not:
		// "||a||||b||" split on "||" gives "", "a", "", "b".
		for (int index=0;index<value.length();index++) {
			if (value.indexOf(token,index)==index) {
				tokens.add(buffer.toString());				
				buffer=new StringBuffer();
				// Skips the rest of the delimiter, since the loop's increment covers its first
				// character.
				index+=token.length()-1;				
			}
			else
				buffer.append(value.charAt(index));
		}
		if (buffer.length()>0)tokens.add(buffer.toString());
		
		elements=tokens.elements();						
	}
	
	public boolean hasMoreElements()
	{
		return elements.hasMoreElements();		
	}
	
	public Object nextElement()
	{
		return elements.nextElement();
	}

	public boolean hasMoreTokens()
	{
		return hasMoreElements();		
	}
	
	public String nextToken()
	{
		return (String)nextElement();
	}
}
