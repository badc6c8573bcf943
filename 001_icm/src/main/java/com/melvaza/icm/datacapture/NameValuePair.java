package com.melvaza.icm.datacapture;

/**
 * The NameValuePair class contains the name and
 * the value that has been collected from the properties
 * string supplied by the DOM tree. This class is then
 * used by the FileProperties class to assign the widgets
 * that are suggested as properties. Properties are grouped
 * into a Vector that is held onto the class FileProperties.
 *
 *@see com.melvaza.icm.datacapture.FileProperties
 *@see java.lang.Object
 */

//NameValuePair
public class NameValuePair
{
	String name = "";
	Object value = "";


	public NameValuePair( String name, Object val)
	{
		// Both defaults are always overwritten by this constructor, so null arguments are stored
		// as null.
		this.name = name;
		this.value = val;
	}


	public String getName( )
	{
		return this.name;
	}


	public Object getValue( )
	{
		return this.value;
	}
}
