/*
 * Connects the JSP layer to the content store through CSsdkAdaptor and, when a host is given, to a
 * metatagging server through Metatagger. Each constructor opens the store session and reads the
 * value separator and EA prefix from that session's config. initialize must then run before any
 * call that reads mtconfig, because mtconfig stays null until then. Incoming paths are turned into
 * vpaths by stripping a mount prefix. getContainerList builds DataContainers from stored EAs plus
 * configured attributes and facets, and fills gaps from suggestions cached in suggestedMetadata.
 * setContainerList writes edited containers back and brings the caller's baseline map in line with
 * what was written.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.icm.metatagger.Metatagger;
import com.melvaza.icm.mtparser.Attribute;
import com.melvaza.icm.mtparser.Descriptor;
import com.melvaza.icm.mtparser.Facet;
import com.melvaza.icm.mtparser.Metadata;
import com.melvaza.icm.mtparser.XMLParseTree;

import java.io.InputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Provides an interface for the JSP functionality; uses
 * CSSDK and Metatagger
 */
public class BackendAdaptor
{

    private MetataggerConfiguration     mtconfig;
    private CSsdkAdaptor                cssdk;
    private Metatagger                  tagger;
    /**
     * Caches the last full suggestion; getFullSuggestion returns it without contacting the server
     * unless overwrite is true, and getContainerList reads it to pre-fill empty fields.
     */
    private Metadata                    suggestedMetadata;
    /**
     * Static, so it is shared by every instance; each constructor's call to initSeparator can
     * overwrite it for all adaptors.
     */
    static public String                eaSeparator = ",";
    /**
     * Marks an EA name as a metadata field: createExtAttrName prepends it and stripExtAttrPrefix
     * removes it, e.g. "Title" becomes "TeamSite/Metadata/Title" and back. Static and overwritable
     * by initSeparator, like eaSeparator.
     */
    static public String                TS_PREFIX = "TeamSite/Metadata/";
    private String                      metataggerHost;
    private int                         metataggerPort;
    private String                      file_ext = null;
    private boolean                     knownFileExt = false;
    /**
     * Mount prefixes that deriveVpath strips; null in the no-argument constructor, so paths are
     * then used unchanged.
     */
    private String                      mnt_prefix;
    private String                      cgi_mnt_prefix;
    /**
     * True only with the host/port constructor; getFullSuggestion and getSuggestion throw when it
     * is false.
     */
    private boolean                     useMTServer = false;
    
    public BackendAdaptor() throws Exception
    {
    	this.cssdk = new CSsdkAdaptor();
    	cssdk.initialize();
    	initSeparator(cssdk.getConfig());
    	this.useMTServer = false;
    }
    
    public BackendAdaptor(String mount, String cgi_mount) throws Exception
    {
    	this.cssdk = new CSsdkAdaptor();
    	cssdk.initialize();
    	initSeparator(cssdk.getConfig());
    	this.mnt_prefix = mount;
    	this.cgi_mnt_prefix = cgi_mount;
    	this.useMTServer = false;
    }
    
    /**
     * Only this constructor enables the suggestion server, using the given host and port for each
     * new Metatagger.
     */
    public BackendAdaptor(String host, int port, String mount, String cgi_mount) throws Exception
    {
    	this.cssdk = new CSsdkAdaptor();
    	cssdk.initialize();
    	initSeparator(cssdk.getConfig());
    	this.metataggerHost = host;
    	this.metataggerPort = port;
    	this.mnt_prefix = mount;
    	this.cgi_mnt_prefix = cgi_mount;
    	this.useMTServer = true;
    }
    
	/**
	 * Connect to the back-end with a session cookie
	 * 
	 * @param 	sessionString - String to be passed as session cookie
	 * @exception	Exception - authentication problems
	 */
	public void authenticate(String sessionString) throws Exception
	{
		cssdk.authenticate(sessionString);
	}
	/**
	 * Connect to the back-end with credentials
	 * 
	 * @param 	userName - user name
	 * @param 	passwd - password
	 * @param 	role - role
	 * @exception	Exception - authentication problems
	 */
	public void authenticate(String userName, String passwd, String role) throws Exception
	{
		cssdk.authenticate(userName, passwd, role);
	}
	
	/**
	 * Return instance of CSClient defined during authentication
	 */
	public CSClient getCSClient(){
		return cssdk.getCSClient();
	}

	/**
	 * Initializes the separator and prefix from the CSSDK session's config xml:
	 * <p>
	 * 1. Instantiate a parse tree with the xml.
	 * 2. Extract and define the separator and the prefix, if present.
	 */
	public void initSeparator( String xmlString )  throws Exception{	
		
		// A setting is replaced only when the config's output element supplies it; otherwise the
		// current static value, default or earlier, stays in force.
		XMLParseTree pt = new XMLParseTree();
		pt.loadXMLString(xmlString);
		
		XMLParseTree output = pt.getValue("output");
		if ( output != null ) {
			if ( output.getStringValue("valueSetSeparator") != null ) 
			    eaSeparator = output.getStringValue("valueSetSeparator");
			if ( output.getStringValue("valueSetPrefix") != null ) 
			   TS_PREFIX = output.getStringValue("valueSetPrefix");

		}
	}
	
    public MetataggerConfiguration getConfig() {
        return mtconfig;
    }

	/**
	 * Checks if the file extension in the provided path is one of the
	 * extensions in the configuration file
	 */
	public boolean knownFileExt(String path) {
		// Stores the extension in file_ext as a side effect; for "/docs/report.pdf" the lookup is
		// done with "pdf". Needs initialize to have run first.
		file_ext = getExtension(path);
		if (mtconfig.hasExtension(file_ext)) {
			return true;
		}
		return false;
	}

	public boolean isMDEmpty(String path) throws Exception {
		// Inverts the store's metatagged flag on the vpath, so an untagged file reports true.
		return !cssdk.isMetatagged(deriveVpath(path));
	}

	/**
	 * Returns the separator used in the value set of an attribute or facet EA
	 * 
	 * @return Separator
	 */
	public static String getSeparator() {
		return eaSeparator;
	}
	
    /**
     * Initialize the metatagger configuration from an xml file
     * @param   configString  xml string
     */
    public void initialize( String configString ) throws Exception
    {
        mtconfig = new MetataggerConfiguration();
        mtconfig.initialize ( configString );
    }

	/**
	 * Gets the size of the file and compares it with MetataggerConfiguration
	 * threshhold; throws if the file is bigger
	 */
	private void checkFileSize(String fullPath) throws Exception {
		// Locating for READ also checks access before the size is compared. A size equal to the
		// limit passes; only a larger one throws.
		CSSimpleFile file = cssdk.locate(deriveVpath(fullPath), CSsdkAdaptor.READ);
		long size = file.getSize();
		long limit = mtconfig.getFileSizeThreshhold();
		if (size > limit) {
			throw new Exception("File is bigger than maximum size allowed");
		}
	}

    public boolean canRead (String fullPath) throws Exception
    {
		// Only a PermissionException means "no"; any other failure from locate propagates to the
		// caller.
		try {
			this.cssdk.locate(deriveVpath(fullPath),CSsdkAdaptor.READ);
		} catch (PermissionException pe) {
			return false;
		}
    	return true;
    }

    public boolean canWrite(String fullPath) throws Exception
    {
		// Same test as canRead, but locating for WRITE.
		try {
			this.cssdk.locate(deriveVpath(fullPath),CSsdkAdaptor.WRITE);
		} catch (PermissionException pe) {
			return false;
		}
    	return true;
    }
    
    public void acquireLock(String fullPath) throws Exception
    {
    	this.cssdk.acquireLock(deriveVpath(fullPath));
    }

    public Metadata getFullSuggestion(String fullPath, XMLParseTree currentMetadata, boolean overwrite) throws Exception
    {
		if (!useMTServer) {
			throw new Exception("MT Server not installed");
		}
    	// With overwrite false, a cached result is returned before any size check or server call.
    	if (!overwrite && this.suggestedMetadata != null) return suggestedMetadata;
		checkFileSize(fullPath);
		// When no host is set, nothing is fetched and the cached value, possibly null, is
		// returned.
		if (this.metataggerHost != null) {
			tagger = new Metatagger();
			tagger.setServerHost(this.metataggerHost, this.metataggerPort);

			CSSimpleFile file = cssdk.locate(deriveVpath(fullPath), CSsdkAdaptor.READ);
			InputStream docStream = file.getInputStream(false);

			setTaggerDocument(tagger, docStream, fullPath, getExtension(fullPath),
					mtconfig.getFileSizeThreshhold(), file.getSize());

			// With no current metadata the whole document is tagged; otherwise the existing record
			// is passed with an empty category name.
			if (currentMetadata == null) {
				tagger.suggest();
				System.out.println("currentMetadata is null");
			} else {
				System.out.println("currentMetadata is not null" + currentMetadata.toString());
				tagger.suggestCategory("", currentMetadata);
			}
			// Cached, so later getFullSuggestion calls with overwrite false and getContainerList
			// reuse this result.
			this.suggestedMetadata = tagger.getMetadataRecord();
		}
    	return suggestedMetadata;
    }

    public Metadata getSuggestion(String fullPath, String category, XMLParseTree currentMetadata) throws Exception
    {
		if (!useMTServer) {
			throw new Exception("MT Server not installed");
		}
		checkFileSize(fullPath);
		if (this.metataggerHost != null) {
			tagger = new Metatagger();
			tagger.setServerHost(this.metataggerHost, this.metataggerPort);

			CSSimpleFile file = cssdk.locate(deriveVpath(fullPath), CSsdkAdaptor.READ);
			InputStream docStream = file.getInputStream(false);

			setTaggerDocument(tagger, docStream, fullPath, getExtension(fullPath),
					mtconfig.getFileSizeThreshhold(), file.getSize());

			// Unlike getFullSuggestion, the file's stored metadata record is loaded into the
			// tagger first, and the result is returned without being cached.
			tagger.setMetadata(getXMLrecord(fullPath));

			if (currentMetadata == null) {
				tagger.suggestCategory(category);
			} else {
				tagger.suggestCategory(category, currentMetadata);
			}
			return tagger.getMetadataRecord();
		}
		// Reached only when no host is set.
		return null;
    }

	private void setTaggerDocument(Metatagger tagger, InputStream docStream, String fullPath, String extension,
			long threshold, long docSize) throws Exception {
		// the 4.0 loadDocument takes the file size as last parameter;
		// reflection keeps working with Metatagger classes that lack it

		Method loadDocument40 = get40LoadDocument(tagger);
		// The five-argument loadDocument also takes the document size. The size values are boxed
		// as Long, and Method.invoke unboxes them for the primitive long parameters.
		if (loadDocument40 != null) {
			Object[] params = new Object[5];
			params[0] = docStream;
			params[1] = fullPath;
			params[2] = extension;
			params[3] = new Long(threshold);
			params[4] = new Long(docSize);
			loadDocument40.invoke(tagger, params);
		} else {
			tagger.loadDocument(docStream, fullPath, extension, threshold);
		}
	}

    /** Check if the Metatagger class offers the 4.0 loadDocument signature
     * @param metatagger
     * @return The loadDocument method from metatagger class if found else null
	 * @throws Exception
	 */
    private Method get40LoadDocument(Metatagger metatagger) throws Exception {
        Method loadDocument40 = null;
        try {
             Class mtClass = metatagger.getClass();
             Class[] params = new Class[5];
             params[0] = Class.forName("java.io.InputStream");
             params[1] = Class.forName("java.lang.String");
             params[2] = Class.forName("java.lang.String");
             // Long.TYPE stands for the primitive long, so only a method declared with long
             // parameters matches, not one using Long.
             params[3] = Long.TYPE;
             params[4] = Long.TYPE;
             // getMethod finds only public methods, including inherited ones;
             // NoSuchMethodException selects the four-argument fallback.
             loadDocument40 = mtClass.getMethod("loadDocument", params);
        }
        catch(NoSuchMethodException e) {
             return null;
        }
        return loadDocument40;
    }


    /**
     * Return a Hashtable of DataContainer objects. The object type will depend on the EA data:
     * attr_ea, facet_ea, or just regular ea.
     */
    public Hashtable getContainerList( String path, Vector properties ) throws Exception
    {
        String vpath = deriveVpath(path);
    	CSSimpleFile file = cssdk.locate(vpath, CSsdkAdaptor.READ);
    	Hashtable clist = new Hashtable();
    	Hashtable derived_data = new Hashtable();

        ArrayList teamsiteEAs = cssdk.getExtendedAttributes(file);
        Metadata md = cssdk.getMetadata(file);
        boolean saveSuggestedData = false;
    	
        for (int i=0; i<teamsiteEAs.size(); i++)
        {
        	CSExtendedAttribute ea = (CSExtendedAttribute)(teamsiteEAs.get(i));
            String eaName = ea.getName();
            // Configuration lookups use the bare name, while the container keeps the full EA name,
            // which is also the key in clist.
            String name = stripExtAttrPrefix(eaName);
            // Every stored EA starts as a plain ea_type container and is reclassified below if the
            // configuration knows its name.
            DataContainer dc = new DataContainer(eaName, ea.getValue(), DataContainer.ea_type);

            // If a name is configured as both an attribute and a facet, the attribute branch wins.
            if (mtconfig.hasAttribute(name))  		
                dc.setType(DataContainer.attr_ea_type);
            else
            if (mtconfig.hasFacet(name))
            {
                // The facet comes from the stored metadata record; an empty Facet is substituted
                // so the container always holds one.
                Facet facet = md.getFacet(name);
                if (facet == null)  facet = new Facet(name);
                dc.setFacet(facet);
            }

            clist.put(eaName, dc);
        }

        // Collects the EA names the caller's properties refer to; a suggestion is requested only
        // for configured fields that appear here.
        Set propSet = new HashSet();
        Iterator propIter = properties.iterator();
        while (propIter.hasNext()) {
        	String eaName = ((Property)propIter.next()).getPropName();
        	propSet.add(eaName);
        }

        Enumeration cfAttrEnum = mtconfig.getAttributeList();
        while ((cfAttrEnum != null) && cfAttrEnum.hasMoreElements()) {
        	String attr = (String)(cfAttrEnum.nextElement());
        	String eaName = createExtAttrName(attr);
            // Only configured attributes with no stored EA get a new container, so stored values
            // are never replaced by suggestions.
            if (clist.get(eaName) == null) {
            	// The server is asked only when it is enabled, the file's stored metadata is
            	// empty, the extension is configured, and the field is among the properties.
            	// Because overwrite is false, once a suggestion is cached the later loop passes
            	// reuse it.
            	if (useMTServer && md.isEmpty() && knownFileExt(path) && propSet.contains(eaName)) {
            		getFullSuggestion(path, null, false);
            	}
            	DataContainer dc = null;
            	Attribute suggAttr = null;
            	if (suggestedMetadata != null) suggAttr = suggestedMetadata.getAttribute(attr);
            	if (suggAttr != null) {
            		dc = new DataContainer(eaName, suggAttr.getValue(), DataContainer.attr_ea_type);
            		derived_data.put(eaName, dc);
            		saveSuggestedData = true;
            	} else {
            		// With no suggestion the attribute container has a null value.
            		dc = new DataContainer(eaName, null, DataContainer.attr_ea_type);
            	}
                clist.put(eaName, dc);
            }
        }

        Enumeration cfFacetEnum = mtconfig.getFacetList();
        while ((cfFacetEnum != null) && cfFacetEnum.hasMoreElements()) {
        	String fct = (String)(cfFacetEnum.nextElement());
        	String eaName = createExtAttrName(fct);
            if (clist.get(eaName) == null) {
            	if (useMTServer && md.isEmpty() && knownFileExt(path) && propSet.contains(eaName)) {
            		getFullSuggestion(path, null, false);
            	}
            	DataContainer dc = null;
            	Facet suggFacet = null;
            	if (suggestedMetadata != null) suggFacet = suggestedMetadata.getFacet(fct);
            	if (suggFacet != null) {
                    Vector descriptors = suggFacet.getDescriptors();
                    // Descriptor labels and "vocab::code" pairs are joined with ", ". E.g. labels
                    // "Energy" and "Oil" with vocab "geo" and codes "12" and "7" give "Energy,
                    // Oil" and "geo::12, geo::7".
                    StringBuffer facet_attr = new StringBuffer();
                    StringBuffer facet_attr_codes = new StringBuffer();
                    Descriptor tmp;
                    Enumeration list = descriptors.elements();
                    while (list.hasMoreElements())
                    {
                        tmp = (Descriptor) list.nextElement();
                        facet_attr.append(tmp.getLabel() + ", ");
                        facet_attr_codes.append(tmp.getVocab() + "::" + tmp.getCode() + ", ");
                    }
                    String ea_string = "";
                    String ea_codes_string = "";
                    // Removes the trailing ", " left after the last descriptor; with no
                    // descriptors both strings stay "".
                    if (facet_attr.length() > 0)
                    {
                        ea_string = facet_attr.substring(0, facet_attr.length() - 2);
                        ea_codes_string = facet_attr_codes.substring(0, facet_attr_codes.length() - 2);
                    }          
                    derived_data.put(eaName+"_ea",new DataContainer(eaName, ea_string, DataContainer.ea_type));
                    derived_data.put(eaName+"_codes",new DataContainer(eaName+"_codes", ea_codes_string, DataContainer.ea_type));                  
            		// The suggested facet goes into the returned container with an empty value;
            		// the joined strings above go only into derived_data.
            		dc = new DataContainer(eaName, "", suggFacet);
            		derived_data.put(eaName, dc);
            		saveSuggestedData = true;
            	} else {
            		// No suggestion: the container holds an empty facet with the configured name.
            		dc = new DataContainer(eaName, "", new Facet(fct));
            	}
                clist.put(eaName, dc);
            }
        }

        return clist;
    }


    /**
     * Save the list of containers. Attributes and facets are represented as EAs.
     */
    public void setContainerList( String path, Hashtable containerList, Hashtable baseLineEAs ) throws Exception
    {
        String vpath = deriveVpath(path);
       	// Locating for WRITE up front makes a caller without write access fail before anything is
       	// changed.
       	CSSimpleFile file = cssdk.locate(vpath, CSsdkAdaptor.WRITE);
        ArrayList easToSave = new ArrayList();
        ArrayList easToDelete = new ArrayList();
   		// A new record is built from the containers in this list alone and is passed to
   		// setMetadata below.
   		Metadata metadata = new Metadata();

        Enumeration dcEnum = containerList.elements();

        while (dcEnum != null && dcEnum.hasMoreElements())
        {
        	DataContainer dc = (DataContainer) dcEnum.nextElement();
            if (dc.getDeleteFlag())
            {
            	// A deletion is sent only for names present in the baseline, so deleting a
            	// container that was never saved does nothing.
            	if (baseLineEAs.containsKey(dc.getName()))
                	easToDelete.add(dc.getName());
            }
            else
            {
                String value = dc.getValue();
                int dcType = dc.getType();
                // Plain EAs are saved as given; facets go only into the metadata record and get no
                // EA here.
                if (dcType == DataContainer.ea_type) easToSave.add(new CSExtendedAttribute(dc.getName(), value));
                else if (dcType == DataContainer.facet_ea_type) metadata.addFacet(dc.getFacet());
                else if (dcType == DataContainer.attr_ea_type) {
                	// Attributes are written twice: the full value into the metadata record and a
                	// value passed through cssdk.truncate as the EA.
                	metadata.addAttribute(stripExtAttrPrefix(dc.getName()), value);
                	easToSave.add(new CSExtendedAttribute(dc.getName(), cssdk.truncate(value)));
                }
            }
        }

        // Saves run before deletions, and the metadata record is written last.
        cssdk.setExtendedAttributes(file, easToSave);
        cssdk.deleteExtendedAttributes(file, easToDelete);
        cssdk.setMetadata(metadata, file);

    	// update baseLineEAs
        Iterator i = easToDelete.iterator();
        while (i.hasNext()) {
        	String eaName = (String)(i.next());
        	baseLineEAs.remove(eaName);
        }
        Iterator i1 = easToSave.iterator();
        while (i1.hasNext()) {
        	CSExtendedAttribute ea = (CSExtendedAttribute)(i1.next());
       		baseLineEAs.put(ea.getName(), ea.getValue());
        }
    }

    public String stripExtAttrPrefix(String eaName) {
    	String name;        
        // Names without the prefix come back unchanged, e.g. "Title" stays "Title".
        if (eaName.startsWith(TS_PREFIX))
            name = eaName.substring(TS_PREFIX.length());
        else
        	name = eaName;
        return name;
    }
    
    public String createExtAttrName(String name) {
    	StringBuffer b = new StringBuffer();
    	b.append(TS_PREFIX);
    	b.append(name);
		return b.toString();
	}


	public String getXMLrecord(String path) throws Exception {
		// Serializes the file's stored metadata record to XML; getSuggestion passes this string to
		// the tagger.
		CSSimpleFile file = cssdk.locate(deriveVpath(path), CSsdkAdaptor.READ);
		Metadata md = cssdk.getMetadata(file);
		XMLParseTree pt = new XMLParseTree();
		md.toParseTree(pt);
		return pt.toString();
	}

    /**
     * Print the list of containers with their names, values and types to standard output
     */
    public void dumpContainerList( Hashtable containers )
    {
        // Created with autoflush so facet trees printed through it stay in order with the
        // System.out lines around them.
        PrintWriter outWriter = new PrintWriter(System.out, true);
        System.out.println("DataContainerList dump ---------");
        int i = 1;
        Enumeration e = containers.elements();
        while (e != null && e.hasMoreElements())
        {
            DataContainer dc = (DataContainer) e.nextElement();
            System.out.println(i++ + ". [" + dc.getName() + "] = [" + dc.getValue() + "]");
            int type = dc.getType();
            if (type == DataContainer.ea_type)
                System.out.println("   TYPE: ea_type");
            else if (type == DataContainer.attr_ea_type)
                System.out.println("   TYPE: attr_ea_type");
            else if (type == DataContainer.facet_ea_type) {
                System.out.println("   TYPE: facet_ea_type");
                XMLParseTree x = new XMLParseTree();
                Facet f = dc.getFacet();
                f.toParseTree(x);
                x.prettyPrint(outWriter, "    ");
            }
            else
                System.out.println("   TYPE: UNKNOWN");
        }
        System.out.println("DataContainerList dump end------");
    }

    /**
     * Strip the mount prefix or the cgi mount prefix from the path to get the vpath
     */
    private String deriveVpath(String path) throws Exception
    {
        // The mount prefix is tried before the cgi prefix; with mnt_prefix "/mnt/store", the path
        // "/mnt/store/a/b.xml" becomes "/a/b.xml". A path matching neither prefix is returned as
        // is.
        if (path == null) {
            throw new Exception("Invalid path");
        }
        if (mnt_prefix != null && path.startsWith(mnt_prefix)) {
            return path.substring(mnt_prefix.length());
        }
        if (cgi_mnt_prefix != null && path.startsWith(cgi_mnt_prefix)) {
            return path.substring(cgi_mnt_prefix.length());
        }
        return path;
    }

    /**
     * Return the extension of the last path segment, or "" if it has none
     */
    private static String getExtension(String path)
    {
        // A dot counts only if it lies after the last "/": "/dir.v2/readme" gives "" while
        // "/dir/readme.txt" gives "txt". A trailing dot, as in "name.", gives "".
        int dotPos = path.lastIndexOf('.');
        if (dotPos >= 0) {
            int sepPos = path.lastIndexOf('/');
            if (dotPos > sepPos) {
                return path.substring(dotPos + 1);
            }
        }
        return "";
    }

}
