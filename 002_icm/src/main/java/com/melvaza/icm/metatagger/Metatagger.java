package com.melvaza.icm.metatagger;

import com.melvaza.icm.metadatamgr.Descriptor;
import com.melvaza.icm.metadatamgr.ResultSet;
import com.melvaza.icm.mtclient.MetaTaggerClient;
import com.melvaza.icm.mtclient.Project;
import com.melvaza.icm.mtclient.QueryResult;
import com.melvaza.icm.mtclient.QueryResultSet;
import com.melvaza.icm.mtclient.SVTerm;
import com.melvaza.icm.mtparser.Attribute;
import com.melvaza.icm.mtparser.Metadata;
import com.melvaza.icm.mtparser.XMLException;
import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.icm.utils.UnicodeHtmlEscape;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides high-level access to the Categorizer engine.  This class allows text
 * documents to be \e loaded from wherever they are stored, processed and
 * some meaningful classification metadata information to be \e suggested.  The
 * resulting metadata information can then be examined, capturing the information
 * in a variety of formats.  This class also interfaces to the Metadata database -
 * giving access to the populated vocabularies and also allowing search against
 * these vocabularies.
 * 
 * <p>The class is designed to be used in an incremental way.  A document is loaded
 * using one of the loadDocument methods.  Suggest is then invoked to generate
 * classification metadata information.  This information can then be enriched and
 * refined (either by a human or another program) and finally captured by the
 * application.</p>
 * 
 * <p>To enable this sort of use, the class maintains an internal representation of the
 * metadata created on the last call to suggest.  This internal metadata can
 * be obtained in a number of formats and then replaced, enabling the design
 * of a pipeline of operations.  Typically, the desired usage pattern is:</p>
 * 
 * <ul>
 * <li>Load document (using one of the load methods)</li>
 * <li>Suggest some metadata (using one of the suggest methods)</li>
 * <li>[optional step. Examine and truncate the metadata returned to user].</li>
 * <li>[optional step. Enrich / extend the metadata under user control]</li>
 * <li>[optional step. Search Metadatabase vocabulary].</li>
 * <li>Capture metadata into application (using one of the getMetadata methods).</li>
 * </ul>
 * 
 * <p>Metadata is represented as an XML parse tree.  It can also be obtained
 * as a string or as a Metadata record.</p>
 *
 * 
 * @see loadDocument
 * @see suggest
 * @see getMetadata
 *
**/

public class Metatagger {

	/**
	 * Use this to load a text document for suggested metadata.
	 * 
	 * <p>Saves the stream and the name of the file for a later suggest.</p>
	**/
	public void loadDocument(InputStream inStream, String fileName, String extension) throws Exception {
		// Without a size, suggest reads the stream fully to measure it.
		loadDocument(inStream, fileName, extension, -1);
	}

	/**
	 * Use this to load a text document for suggested metadata.
	 * 
	 *
	 * @param fileName      The path to the file containing the document
	**/
	public void loadDocument(String fileName) throws Exception {
		loadDocumentByExt(fileName, "");
	}
	
	/**
	 * Use this to load a text document for suggested metadata.
	 * 
	 *
	 * @param fileName      The path to the file containing the document
	 * @param extension   the file type
	**/
	public void loadDocumentByExt(String fileName, String extension) throws Exception {
		
	    InputStream inS;

	    try {
	    	// The file stays open until suggest reads and closes it.
	    	inS = new FileInputStream(fileName);
	    }
	    catch (FileNotFoundException e) {
	    	// Only the file name is kept; the original exception is dropped.
	    	throw new Exception("No such file '" + fileName + "'");
	    }
			
	    loadDocument(inS, fileName, extension, -1);
	}
	
	
	
	/**
	 * Use this to load a text document for suggested metadata.
	 * 
	 * <p>Saves the stream and the name of the file for a later suggest
	 * and resets the current metadata.</p>
	 * 
	 * @param fileName		The path to the file containing the document
	 * @param extension   the file type
	**/
	public void loadDocument(InputStream inStream, String fileName, String extension, long cutOff) {
		// Loading a document discards the current metadata.
		this.inStream = inStream;
		_metadata=new XMLParseTree();
		_fileName = fileName; 
		_extension = extension;
		this.cutOff = cutOff;
		// A docSize of -1 means the size is unknown, so suggest buffers the whole stream.
		this.docSize = -1;
	}
	
	/**
	 * Use this to load a text document for suggested metadata.
	 * 
	 * <p>Saves the stream, its size and the name of the file for a later
	 * suggest and resets the current metadata.</p>
	 * 
	 * @param fileName		The path to the file containing the document
	 * @param extension   the file type
	**/
	public void loadDocument(InputStream inStream, String fileName, String extension, long cutOff, long docSize) {
		this.inStream = inStream;
		_metadata=new XMLParseTree();
		_fileName = fileName; 
		_extension = extension;
		this.cutOff = cutOff;
		this.docSize = docSize;
	}
	
	/**
	 * Use this to set the host and port of the server.
	**/
	public void setServerHost(String serverHost, int port) throws Exception {
		this.hostName = serverHost;
		this.port = port;
	}
	
	/**
	 * Use this to set the server from a string of the form host:port.
	**/
	public void setServerHostString(String hostString) throws Exception {
		// The split is at the first colon, so "db1:9000" gives host "db1" and port 9000, and ":80"
		// gives an empty host; the port range is not checked.
		int p = hostString.indexOf(':');
		// This check runs before anything is assigned, so a string with no colon leaves host and
		// port unchanged.
		if (p==-1) throw new IllegalArgumentException("Host string must be host:port");
		hostName = hostString.substring(0, p);
		String portStr = hostString.substring(p+1);
		try {
			// By this point hostName is already replaced, so a non-integer port leaves the new
			// host with the old port.
			port = Integer.parseInt(portStr);
		}
		catch (NumberFormatException e){
			throw new IllegalArgumentException("Port is not an integer");
		}
	}

	/**
	 * Use this to replace the current metadata with the given XML string.
	**/
	public void setMetadata(String metadata) throws Exception {
		//parse metadata into an XMLParseTree
		try {
			// The old tree is replaced before parsing, so after a parse error the previous
			// metadata is gone.
			_metadata = new XMLParseTree();
			_metadata.loadXMLString(metadata);
		}
		catch (XMLException e){
			String msg = "Parse error in metadata record. "+e.getMessage();
			throw new Exception(msg);
		}
		
	}

	/**
	 * Use this to write a metadata record into the current metadata.
	**/
	public void setMetadataRecord(Metadata metadataRecord) throws Exception {
		// This writes into the existing tree object instead of creating a new one.
		metadataRecord.toParseTree(_metadata);
	}

    /**
     * Turn debug mode on or off
     */
    public void setDebug(boolean debug) {
        _debug = debug;
    }
    
    /**
     * Return the Metadata held in the object and suggested during 
     * the classification process as a String.
     *
     * @return                  a String containing represetation of the 
     *                          metadata suggested during the classification 
     *                          process
	**/
	public String getMetadata() throws Exception {
		return (_metadata == null) ? "" :_metadata.toString();    
	}

    /**
     * Return a copy of the Metadata held in the object and suggested during 
     * the classification process as a Metadata object.
     *
     * @return                  a Metadata containing represetation of 
     *                          the metadata suggested during the classification 
     *                          process
	**/
	public Metadata getMetadataRecord() throws Exception {
		Metadata result = new Metadata();
		// A new Metadata is built on each call.
		result.fromParseTree(_metadata); 
		return result;
	}
	
	/**
	 * This method is 100% deprecated, please use a different method
	**/
	public String getEveryTerm(String vocabulary) throws Exception {
		// The host check comes first, so a missing host is reported instead of the compatibility
		// error.
		if (hostName==null) throw new Exception("Server host not set");
		// This always throws after printing the stack trace.
		Exception e = new Exception("Backward compatibility exception.");
		e.printStackTrace();
		throw e;
	}

	
	/**
	 * Get a single term, from the persistent cache if possible, otherwise from the server
	**/
	public String getSVTerm(String vocabulary, String uid) throws Exception {
		if (hostName==null) throw new Exception("Server host not set");
		
		// The config-derived maps are built on first use and then kept for this instance.
		if (vocabMap==null) loadFacetMap();
		String facet = (String) vocabMap.get(vocabulary);

		// The cache returns null when caching is off, the project is ignored or locked, or the
		// term is absent, and then the server is asked.
		String svtermXML = persistentCache.getSVTerm(facet, uid);
		if (svtermXML!=null) {
			return svtermXML;
		}
		
		// A new client is created for each server call.
		MetaTaggerClient mtclient = new MetaTaggerClient(hostName, port);
		SVTerm svterm = mtclient.getSVTermByUID(facet, uid);
		
		return svterm.toString();
	}
	
	/**
	 * This method is 100% deprecated, please use a different method
	**/
	public String getFacetList() throws Exception {
		if (hostName==null) throw new Exception("Server host not set");
		Exception e = new Exception("Backward compatibility exception.");
		e.printStackTrace();
		throw e;
	}
	
	/**
	 *  Get the entire configuration, from the persistent cache or derived from the server
	**/
	public String getFullConfig() throws Exception {
		if (hostName==null) throw new Exception("Server host not set");
		
		// use the configuration in the persistent cache manager object if possible
		XMLParseTree derivedConfig = persistentCache.getFullConfig();
		// otherwise create it the old way
		if ( derivedConfig == null ) {
			// With no cached configuration, a new one is built from the server's project and
			// extension lists on every call.
			derivedConfig = new XMLParseTree("config"); 
			deriveOldStyleConfiguration(derivedConfig);
		}
		
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		derivedConfig.prettyPrint(pw);
		
		String fullConfigXML = sw.toString();
		return fullConfigXML;
	}	
	
	// Builds a configuration from the server's project list and file extensions
	private void deriveOldStyleConfiguration (XMLParseTree derivedConfig) throws Exception {
		
		MetaTaggerClient mtClient = new MetaTaggerClient(hostName, port);
		Project[] listOfProjects = mtClient.getProjectList();
		String[] listOfExtensions = mtClient.getAllExtensions();

		// Derive a configuration
		
		XMLParseTree thresholds = derivedConfig.newParseTree("thresholds");
		
		// Fixed threshold; the value fits in an int.
		thresholds.setIntValue("total-file-size", 2000000000);

		for (int i=0; i<listOfProjects.length; i++) {
			String type = listOfProjects[i].getType();
			
			String name = listOfProjects[i].getName();
			// The dbName is the escaped project name plus "_lookup". It is the vocabulary key that
			// callers pass to getSVTerm, search and getAllRoots.
			String dbName = UnicodeHtmlEscape.unicodeToHtmlEscape(name)+"_lookup";
			
			XMLParseTree category = derivedConfig.newParseTree("category");
			category.setValue("title", name);
			category.setValue("tag", name);
			category.setValue("dbName", dbName);
			category.setIntValue("maxRoots", 50);

			// Only the exact type "CONTROLLED_VOCABULARY" gives DESCRIPTOR_LIST; every other type
			// becomes TABLE_ENTRY.
			if (type.equals("CONTROLLED_VOCABULARY")) {
				category.setValue("categoryType", "DESCRIPTOR_LIST");
			}
			else {
				category.setValue("categoryType", "TABLE_ENTRY");
			}
		}
		
		int len = listOfExtensions.length;
		
		for (int i=0; i<len; i++) {
			String ext = listOfExtensions[i];
			XMLParseTree fileType = derivedConfig.newParseTree("fileType");
			fileType.setValue("extension", ext);
		}
		
	}
	
	/**
	 * This method is 100% deprecated, please use a different method
	**/
	public String getLive(Date timeSince) throws Exception {
		if (hostName==null) throw new Exception("Server host not set");
		Exception e = new Exception("Backward compatibility exception.");
		e.printStackTrace();
		throw e;
	}
	
	/**
	 * This method is 100% deprecated, please use a different method
	**/
	public String getLive() throws Exception {
		if (hostName==null) throw new Exception("Server host not set");
		Exception e = new Exception("Backward compatibility exception.");
		e.printStackTrace();
		throw e;
	}
	

	/**
	 * Use this to obtain machine generated metadata suitable for the current
	 * loaded document.
	 * 
	 * <p>This method assumes that {@link loadDocument} has already been
	 * invoked to load the document.  Before that time, the result will be
	 * undefined.</p>
	 * 
	 * <p>No assumptions may be made as to the validity of suggested metadata.
	 * The method should be used as a guide / recommendation system;
	 * indicating (to a user?) the most likely classification of the supplied
	 * document.  The suggested metadata replaces the current metadata.</p>
	**/
	public void suggest() throws Exception {
		suggestCategory("");
	}


	/**
	 * Use this to obtain machine generated metadata suitable for the current
	 * loaded document, starting from the given metadata.
	 * 
	 * <p>This method assumes that {@link loadDocument} has already been
	 * invoked to load the document.  Before that time, the result will be
	 * undefined.</p>
	 * 
	 * <p>No assumptions may be made as to the validity of suggested metadata.
	 * The method should be used as a guide / recommendation system;
	 * indicating (to a user?) the most likely classification of the supplied
	 * document.  The suggested metadata replaces the current metadata.
	 * A non-empty category restricts processing to that project.</p>
	**/
	public void suggestCategory(String category, XMLParseTree currentMetadata) throws Exception {
		if (hostName==null) throw new Exception("Server host not set");
		if (_fileName==null) throw new Exception("Attempted to suggest without first loading document");
		MetaTaggerClient mtClient = new MetaTaggerClient(hostName, port);

		Metadata md = new Metadata();		
		// Suggestions start from the given metadata. The tree passed in is only read, and the
		// result goes into a new tree.
		md.fromParseTree(currentMetadata);

		Vector prjList = null;
		// An empty category leaves prjList null, meaning no project restriction; category must not
		// be null.
		if (!category.equals("")) {
			prjList = new Vector();
			prjList.addElement(category);
		}
		
		// Without a known size, the whole stream is read into memory in 4096-byte chunks and then
		// closed, so the stream is used up and another suggest needs a new loadDocument.
		if (docSize<0) {
			ByteArrayOutputStream doc = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n = inStream.read(buf); n != -1; n = inStream.read(buf))
				doc.write(buf, 0, n);
			inStream.close();
			mtClient.processContent(_fileName, new ByteArrayInputStream(doc.toByteArray()), doc.size(), md, null, prjList);
		}
		else {
			// With a known size, the stream is passed on unread and is not closed here; docSize is
			// cast to int, so it must not exceed Integer.MAX_VALUE.
			mtClient.processContent(_fileName, inStream, (int) docSize, md, null, prjList);
		}

		// The attributes are copied into a new Vector first, because the loop adds to md and must
		// not visit the attributes it adds; each one gains a second attribute with the same name
		// and value.
		Enumeration attrEnum = new Vector(java.util.Collections.list(md.getAttributesEnumeration())).elements();
		while (attrEnum!=null && attrEnum.hasMoreElements()) {
			Attribute attr = (Attribute) attrEnum.nextElement();
			Attribute newAttr = new Attribute(attr.getName());
			newAttr.setValue(attr.getValue());
			md.addAttribute(newAttr);
		}

		_metadata = new XMLParseTree();
		md.toParseTree(_metadata);
	}




	/**
	 * Use this to obtain machine generated metadata suitable for the current
	 * loaded document.
	 * 
	 * <p>This method assumes that {@link loadDocument} has already been
	 * invoked to load the document.  Before that time, the result will be
	 * undefined.</p>
	 * 
	 * <p>No assumptions may be made as to the validity of suggested metadata.
	 * The method should be used as a guide / recommendation system;
	 * indicating (to a user?) the most likely classification of the supplied
	 * document.  The suggested metadata replaces the current metadata.
	 * A non-empty category restricts processing to that project.</p>
	**/
	public void suggestCategory(String category) throws Exception {
		// The current metadata is the starting point for the suggestion.
		suggestCategory(category, _metadata);
	}


	/**
	 * Suggest metadata for a piece of text, replacing the current metadata
	**/
	public void loadString(String text) throws Exception {
		if (hostName==null) throw new Exception("Server host not set");
		
		MetaTaggerClient mtClient = new MetaTaggerClient(hostName, port);
		
		try {
			Metadata md = new Metadata();
	
			// Encoding first makes the length a byte count, so "é" counts as 2 bytes, not 1
			// character.
			byte[] utf8 = text.getBytes("UTF-8");
			InputStream docStream = new ByteArrayInputStream(utf8);

			// This uses a fixed name and no project list; _fileName, inStream and the loaded
			// document are untouched.
			mtClient.processContent("handentered.txt", docStream, utf8.length, md);

			_metadata = new XMLParseTree();
			md.toParseTree(_metadata);
		}
		catch (Exception e) {
				// Every failure, including encoding errors, becomes a plain Exception that carries
				// only the message.
				throw new Exception("Suggest fails, reason: "+e.getMessage());
		}
	}

	public void search(String vocabulary, String term,
					int searchMode, boolean partialWordMatch, int maxResults, ResultSet resultSet) throws Exception {
		if (hostName==null) throw new Exception("Server host not set");

		if (facetMap==null) loadFacetMap();
		String facet = (String) vocabMap.get(vocabulary);
		
		QueryResultSet queryResultSet = persistentCache.searchProject(facet, term, searchMode, partialWordMatch, maxResults); 
		if (queryResultSet==null) {
			MetaTaggerClient mtClient = new MetaTaggerClient(hostName, port);
			queryResultSet = mtClient.searchProject(facet, term, searchMode, partialWordMatch, maxResults);
		}
		
		// Results are appended to the caller's resultSet, which is not cleared.
		Enumeration el = queryResultSet.getResults();
		while (el.hasMoreElements()) {
			QueryResult queryResult = (QueryResult) el.nextElement();
			Descriptor descriptor = new Descriptor(queryResult);
			resultSet.addElement(descriptor);
		}
	}	

		
	public void getAllRoots(String vocabulary, int maxResults, ResultSet resultSet) throws Exception {
		if (hostName==null) throw new Exception("Server host not set");
		
		if (vocabMap==null) loadFacetMap();
		String facet = (String) vocabMap.get(vocabulary);
		// An unknown vocabulary is rejected here before any lookup.
		if (facet==null) throw new Exception("No such vocabulary '"+vocabulary+"'");
		
		Vector roots = persistentCache.getSVTermRoots(facet, maxResults);
		if (roots==null) {
			MetaTaggerClient mtClient = new MetaTaggerClient(hostName, port);
			roots = mtClient.getSVTermRoots(facet, maxResults);
		}
		
		// Roots are appended to the caller's resultSet.
		for (int i = 0; i < roots.size(); i++) {
			SVTerm svTerm = (SVTerm) roots.elementAt(i);
			Descriptor descriptor = new Descriptor(svTerm);
			resultSet.addElement(descriptor);
		}
	}	

	public String searchXML(String vocabulary, String term,
					int searchMode, boolean partialWordMatch, int maxResults) throws Exception {
		ResultSet resultSet = new ResultSet();
		// A fresh set means the output holds only this search.
		search(vocabulary, term, searchMode, partialWordMatch, maxResults, resultSet);
		
		StringWriter sw = new StringWriter();
		try {
			XMLParseTree pt = new XMLParseTree();
			pt.setKeyword("wrapper");
			
			resultSet.toParseTree(pt);

			// resultSet.toParseTree must have added a DFceResultSet node, but the whole wrapper is
			// what gets printed.
			XMLParseTree resultTree = pt.getValue("DFceResultSet");
			if (resultTree==null) throw new Exception("Internal error. Results returned from server incorrect");
			
			PrintWriter pw = new PrintWriter(sw);
			pt.prettyPrint(pw);
			pw.flush();
		}	
		catch (XMLException e){
			String msg = "Parse error in metadata record. "+e.getMessage();
			throw new Exception(msg);
		}
		
		return sw.toString();
	}	

	public boolean ping() throws Exception {
		MetaTaggerClient mtClient = new MetaTaggerClient(hostName, port);
		return mtClient.ping();
	}
	
	
	private void loadFacetMap() throws Exception {
		facetMap = new Hashtable();
		vocabMap = new Hashtable();
		
		XMLParseTree configTree = persistentCache.getFullConfig();
		if (configTree==null) {
			configTree = new XMLParseTree("config"); 
			deriveOldStyleConfiguration(configTree);
		}
		
		// Each category entry supplies dbName and tag.
		Enumeration el = configTree.getValues("category");
		while (el!=null && el.hasMoreElements()) {
			XMLParseTree catTree = (XMLParseTree) el.nextElement();
			
			String vocabulary = catTree.getStringValue("dbName");
			String subject = catTree.getStringValue("tag");
			
			// Categories that lack either value are left out of both maps.
			if (vocabulary!=null && subject!=null) {
				facetMap.put(subject, vocabulary);
				// facetMap maps tag to dbName and vocabMap maps dbName to tag, so each lookup can
				// be reversed; a later category with the same key overwrites an earlier one.
				vocabMap.put(vocabulary, subject);
			}
		}	
	}
	
	public String getSVTermByFacetXML(String facet, String uid) throws Exception {
		
		if (facetMap==null) loadFacetMap();
		// A facet is a tag. It is turned into a dbName here, and getSVTerm turns it back into the
		// tag.
		String vocabulary = (String) facetMap.get(facet);
		if (vocabulary==null) throw new Exception("No such facet '"+facet+"'");
		
		String xmlString = getSVTerm(vocabulary, uid);
		return xmlString;
	}

	public XMLParseTree getSVTermByFacet(String facet, String uid) throws Exception {
		String xmlString = getSVTermByFacetXML(facet, uid);
		
		XMLParseTree result = new XMLParseTree();
		result.loadXMLString(xmlString);
		return result;
	}
	
    /** 
     * This method returns the current metadata as an XML parse tree
     * object.
     *
     * @return                  the metadata as an XMLParseTree object
	**/
	public XMLParseTree getMetadataParseTree() {
		return _metadata;
	}

	private String _fileName;
	private String _extension;
	private XMLParseTree _metadata;
	private InputStream inStream;
	private long cutOff = -1, docSize = -1;
	private Hashtable facetMap;
	private Hashtable vocabMap;
	private boolean _debug = false;
	private String hostName;
	private int port;

	/**
	 * One cache is shared by all instances. It is built when the class loads, so DB_HOME is read
	 * only once.
	 */
	private static PersitentCacheManager persistentCache = new PersitentCacheManager();
	
	public Metatagger() {
		_fileName = "";
		_extension = "";
		// _fileName starts empty, not null.
		_metadata = new XMLParseTree();
	}

};
