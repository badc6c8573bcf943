package com.melvaza.icm.datacapture;

import com.melvaza.icm.mtparser.XMLParseTree;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class'es purpose is to hold meta data tags and formating attributes
 * for the DCT system.  It also has some access functions.
 */

//MetataggerConfiguration
public class MetataggerConfiguration
{
	private Hashtable attributes;
	private Hashtable facets;
	private Hashtable dbMapping;
	private Hashtable extensions;
	private long      fileSizeThreshold;

	public MetataggerConfiguration()
	{
		// The default of 5000000 stays in force when the configuration has no thresholds element.
		fileSizeThreshold = 5000000;
		attributes = new Hashtable();
		facets = new Hashtable();
		dbMapping = new Hashtable();
		extensions = new Hashtable();
	}
	/**
	 * parses the given string pt to set up hash tables of all supported attributes
	 * and facets
	 * @param config - string containing all of the parsed attribute and facet names
	 * @throws Exception - failed to parse correctly
	 */
	public void initialize(String config)
		throws Exception
	{
		// The tables are rebuilt, so a second call discards earlier tags. fileSizeThreshold is not
		// reset and keeps a previously loaded value if the new configuration has no thresholds.
		attributes = new Hashtable();
		facets = new Hashtable();
		dbMapping = new Hashtable();
		extensions = new Hashtable();
		XMLParseTree pt = new XMLParseTree();
		pt.loadXMLString(config);
		
		XMLParseTree cat;
		String catType;
		String catTag;
		String dbName;
		
		for( Enumeration catEnum = pt.getValues("category"); catEnum != null && catEnum.hasMoreElements() ;)
		{
			cat = (XMLParseTree)catEnum.nextElement();
			catType = cat.getStringValue("categoryType");
			dbName  = cat.getStringValue("dbName");
			// Categories of any type other than these two are ignored.
			if (catType.equals("DESCRIPTOR_LIST"))
			{
				catTag = cat.getStringValue("tag");
				if (catTag == null || catTag.length() == 0)
				{
					throw new Exception("Bad configuration string, category has no tag element");
				}
				else
				{
					// Facets keep the whole category tree for getBrowseNode and getMaxRoots.
					// Attributes only need an empty marker, since only presence is checked. A
					// repeated tag replaces the earlier entry.
					facets.put(catTag, cat);
					if (dbName != null)
						dbMapping.put(catTag,dbName);
				}
			}
			else if (catType.equals("TABLE_ENTRY"))
			{
				catTag = cat.getStringValue("tag");
				if (catTag == null || catTag.length() == 0)
				{
					throw new Exception("Bad configuration string, category has no tag element");
				}
				else
				{
					attributes.put(catTag,"");
					if (dbName != null)
						dbMapping.put(catTag,dbName);
				}
			}
		}
		XMLParseTree ext;
		String       extTag;
		
		for (Enumeration extEnum = pt.getValues("fileType"); extEnum != null && extEnum.hasMoreElements(); )
		{
			ext  = (XMLParseTree)extEnum.nextElement();
			extTag = ext.getStringValue("extension");
			// Extensions are stored exactly as given, so hasExtension matches only that exact
			// string.
			extensions.put(extTag,"");
		}
		
		XMLParseTree thresholds = pt.getValue("thresholds");
		if (null != thresholds)
		{
			// The current threshold is passed as the default, but a value that cannot be parsed
			// falls back to 5000000, not to the previous value.
			String tmpSize = thresholds.getStringValue("total-file-size", Long.toString(fileSizeThreshold));
			try
			{
				fileSizeThreshold = Long.parseLong( tmpSize );
			}
			catch ( Exception e )
			{
				// default size = 5M
				fileSizeThreshold = 5000000; 
			}
		}		
	}
	/**
	 * returns the browse node value for the given tag
	 * @param tag - tag to retrieve browse node from
	 * @return Stirng containing the browse node or null
	 */
	public String getBrowseNode(String tag)
	{
		if ( facets.get(tag) == null)
			return null;
		XMLParseTree tmpPT = (XMLParseTree)facets.get(tag);
		
		return tmpPT.getStringValue("browseNode", null);
	}

	/**
	 * return the max roots (distinct hierarchies) allowed for the given tag
	 * @param tag - facet name used to determine how many roots
	 * @return integer value of the maximum number of roots
	 */
	public int getMaxRoots(String tag)
	{
		if (facets.get(tag) == null)
			return -1;
		XMLParseTree tmpPT = (XMLParseTree)facets.get(tag);
		// -1 means the tag is not a known facet or has no maxRoots.
		return tmpPT.getIntValue("maxRoots", -1);
	}

	/**
	 * returns if an extension was in the config file
	 * @param extName "extension" of file type to check
	 * @return true if the extension is recognized, false otherwise
	 */	
	boolean hasExtension(String extName)
	{
		return (extensions.get(extName) != null);
	}

	/**
	 * returns if an attribute is in the config file
	 * @param   attrName attribute name to check
	 * @return  true if the attribute name is recognized, false otherwise
	 */
	boolean hasAttribute(String attrName)
	{
		return (attributes.get(attrName) != null);
	}

	/**
	 * returns true if a name is a hierarchy descriptor
	 * @param facetName "tag" name associated with the facet
	 * @return true if the facet is recognized, false otherwise
	 */	
	boolean hasFacet(String facetName)
	{
		return (facets.get(facetName) != null);
	}
	/**
	 * @return an Enumeration of Strings of all file extensions found in the config file
	 */
	public Enumeration getExtensionList()
	{
		// These enumerations run over the live key sets.
		return extensions.keys();
	}

	/**
	 * @return the list of all attribute tag names found in the config file
	 */
	public Enumeration getAttributeList()
	{
		return attributes.keys();
	}

	/**
	 * @return the list of all facet tag names
	 */
	public Enumeration getFacetList()
	{
		return facets.keys();
	}

	/**
	 * returns the dbName corresponding to a certain facet or attribute tag
	 * @param tag "tag" name associated with the facet or attribute
	 * @return the database name or null
	 */	
	public String getDbName(String tag)
	{
		return (String)dbMapping.get(tag);
	}

	/**
	 * returns the largest total size of files that combined file sizes allowed per visit.
	 * @return the file size threshold
	 */
	public long getFileSizeThreshhold()
	{
		return fileSizeThreshold;
	}
	/**
	 * Dumps extensions, attributes and facets to stdout
	 */
	public void dump()
	{
		System.out.println("MetataggerConfiguration DUMP BEGIN");

		System.out.println("Attributes:");
		Enumeration aEnum = attributes.keys();
		while (null != aEnum && aEnum.hasMoreElements())
		{
			String a = (String)aEnum.nextElement();
			System.out.println("    [" + a + "]");
		}

		System.out.println("Facets:");
		aEnum = facets.keys();
		while (null != aEnum && aEnum.hasMoreElements())
		{
			String a = (String)aEnum.nextElement();
			System.out.println("    [" + a + "]");
		}

		System.out.println("Extensions:");
		aEnum = extensions.keys();
		while (null != aEnum && aEnum.hasMoreElements())
		{
			String a = (String)aEnum.nextElement();
			System.out.println("   [" + a + "]");
		}
		
		System.out.println("MetataggerConfiguration DUMP END");
	}
} // end MetataggerConfiguration class
