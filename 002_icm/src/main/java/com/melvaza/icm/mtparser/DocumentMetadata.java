package com.melvaza.icm.mtparser;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class defines an interface for defining metadata about documents.
 * 
 */

public class DocumentMetadata
{
	/**
	 * All three stay null until set, and toParseTree writes only those that are non-null.
	 */
	private String encoding = null;
	private String language = null;
	private String path = null;
	private Hashtable nativeMetadata = new Hashtable();

	/**
	 * This method is used to set the document encoding.
	 * @param  enc  The document encoding.
	 */
	public void setEncoding(String enc)
	{
		encoding = enc;
	}

	/**
	 * This method is used to get the document encoding.
	 * @return  The document encoding.
	 */
	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * This method is used to set the original document path.
	 * @param  pth  The document path.
	 */
	public void setOriginalPath(String pth)
	{
		path = pth;
	}

	/**
	 * This method is used to get the original document path.
	 * @return  The document path.
	 */
	public String getOriginalPath()
	{
		return path;
	}

	/**
	 * This method is used to set the document language.
	 * @param  lang  The language.
	 */
	public void setLanguage(String lang)
	{
		language = lang;
	}

	/**
	 * This method is used to get the document language.
	 * @return  The language.
	 */
	public String getLanguage()
	{
		return language;
	}

	/**
	 * This method is used to set a native metadata attribute value.
	 * @param  name  The attribute name.
	 * @param  value  The attribute value.
	 */
	public void addNativeMetadata(String name, String value)
	{
		// Replaces any attribute already stored under this name, so the entry holds one value. A
		// null name makes Hashtable throw NullPointerException.
		Attribute attr = new Attribute(name);
		attr.setValue(value);
		nativeMetadata.put(name, attr);
	}

	/**
	 * This method is used to get a native metadata attribute.
	 * @param  name  The attribute name.
	 * @return  The attribute with the name specified, or NULL if there is no attribute
	 *          by that name.
	 */
	public Attribute getNativeMetadata(String name)
	{
		return (Attribute)nativeMetadata.get(name);
	}

	/**
	 * This method is used to set the document metadata from an XML parse tree.
	 * @param  pt  The input parse tree.
	 */
	public void fromParseTree(XMLParseTree pt)
	{
		// A field absent from the tree is reset to null, not left as it was.
		encoding = pt.getStringValue("encoding", null);
		language = pt.getStringValue("language", null);
		path = pt.getStringValue("originalPath", null);

		XMLParseTree nativeMD = pt.getValue("nativeMetadata");
		if (nativeMD == null)
			return;
		// Entries are added to the existing map; one with the same name replaces the earlier one.
		for(Enumeration attrs = nativeMD.getValues("attribute"); 
			attrs != null && attrs.hasMoreElements(); ){
			XMLParseTree tmp = (XMLParseTree)attrs.nextElement();
			Attribute attr = new Attribute();
			attr.fromParseTree(tmp);
			nativeMetadata.put(attr.getName(), attr);
		}
	}

	/**
	 * This method is used to get the document metadata into an XML parse tree.
	 * @param  pt  The output parse tree.
	 */
	public void toParseTree(XMLParseTree pt)
	{      
		pt.setKeyword("documentMetadata");

		if (encoding != null)
			pt.setValue("encoding", encoding);
		
		if (language != null)
			pt.setValue("language", language);
		
		if (path != null)
			pt.setValue("originalPath", path);

		// The nativeMetadata element is written even when empty. Hashtable enumeration order is
		// unspecified, so the order of attributes in the output can vary.
		XMLParseTree nativePT = pt.newParseTree("nativeMetadata");
		for( Enumeration nativeMDEnum = nativeMetadata.elements();
			nativeMDEnum.hasMoreElements(); ){
			Attribute attribute = (Attribute) nativeMDEnum.nextElement();
			XMLParseTree tmp = new XMLParseTree();
			attribute.toParseTree(tmp);
			nativePT.addSubElement(tmp);
		}
	}
}
