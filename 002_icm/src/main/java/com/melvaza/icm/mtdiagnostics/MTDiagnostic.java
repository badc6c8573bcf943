/*
 * Backs a diagnostics page over a Metatagger server connection. initialize must run first: it
 * creates the Metatagger, finds the sample document folder under the Tomcat home, connects, and
 * makes the first root of the first descriptor-list vocabulary the current node. Page actions
 * (suggest, search, browse) store their outcome in fields that later getters and writers read.
 * Failures are caught and kept in errorString instead of being thrown. Server config, raw terms
 * and built "qualifiedTerm" trees are cached, and all three caches are dropped by update.
 */
package com.melvaza.icm.mtdiagnostics;

import com.melvaza.icm.metadatamgr.Descriptor;
import com.melvaza.icm.metadatamgr.ResultSet;
import com.melvaza.icm.metatagger.Metatagger;
import com.melvaza.icm.mtclient.MetaTaggerClient;
import com.melvaza.icm.mtparser.Metadata;
import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.icm.utils.FileNameMaker;
import com.melvaza.icm.utils.FileUtility;
import com.melvaza.icm.utils.UnicodeHtmlEscape;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

public class MTDiagnostic
{
	/**
	 * Caps how many results search and getRoots ask the server for.
	 */
	private static final int MAX_RESULTS=100;
	private String sampleHome = "";
	private int port = 9095;
	private Metatagger metatagger;
	/**
	 * Most public actions reset this to "" and then set it to the exception message on failure,
	 * and the page reads it through getErrorString.
	 */
	private String errorString =  "";	
	private Metadata metadata = new Metadata();
	private ResultSet resultSet = new ResultSet();
	/**
	 * Keyed by "vocab|uid", for example "geo|42", and holds raw SVTerm trees as fetched from the
	 * server.
	 */
	private Hashtable termCache = new Hashtable();
	/**
	 * Uses the same keys but holds the built "qualifiedTerm" trees, that is a label plus child
	 * uid/label pairs.
	 */
	private Hashtable qualifiedTermCache = new Hashtable();
	private String currentUID;
	private String currentVocab;
	/**
	 * One shared instance, returned whenever there is no current node or its lookup fails.
	 */
	private XMLParseTree emptyTerm = new XMLParseTree("qualifiedTerm");
	private XMLParseTree configCache = null;
	private String hostName="localhost";

	
	public MTDiagnostic()
	{
	}
	
	
	
	public boolean initialize()
	{
		boolean success=true;
		// tomcat.home is tried first and catalina.home second; if neither is set, sampleHome stays
		// "".
		String tomcathome=System.getProperty("tomcat.home");
		if (tomcathome==null)
		{
			tomcathome=System.getProperty("catalina.home");
		}

		if (tomcathome!=null)
		{
			FileNameMaker fnm = new FileNameMaker(tomcathome);
			fnm.appendFileName("webapps");
			fnm.appendFileName("mtdiagnostics");
			fnm.appendFileName("sample_documents");
			// sampleHome names the sample_documents folder inside webapps/mtdiagnostics under that
			// home.
			sampleHome=fnm.toString();
		}

		metatagger = new Metatagger();
		metatagger.setDebug(true);
		try
		{
			metatagger.setServerHost(hostName, port);
			// getFirstVocab fetches and caches the config. getRoots catches its own errors, so its
			// failures set errorString while initialize still returns true.
			String firstVocab=getFirstVocab();
			getRoots(firstVocab);
		}
		catch (Exception e)
		{
			System.out.println("ERROR: Internal error");
			e.printStackTrace();
			errorString = e.getMessage();
			success=false;
		}
		return success;
	}


	
	public void generateSampleFiles(Writer out)
		throws IOException
	{
		File f;
		File[] samples;
		f=new File(sampleHome);
		if (!f.exists())
			return;
		samples = f.listFiles();

		for (int i=0; i<samples.length; i++)
		{
			File sample=samples[i];

			String fullName=sample.getAbsolutePath();
			FileUtility futil = new FileUtility(fullName);
			futil.getExtension();
			String name=futil.getName();
			// The option value uses forward slashes, so C:\docs\a.txt becomes C:/docs/a.txt.
			out.write("<option value=\""+fullName.replace('\\','/')+"\">"+
				name+"</option>\n");
		}
	}



	/**
	 * Writes one option per DESCRIPTOR_LIST category. tag chooses which of its fields is shown,
	 * and the option whose name equals vocab is marked selected.
	 */
	public void generateCategories(Writer out, String tag, String vocab)
		throws IOException
	{
		try
		{
			String selected="";
			XMLParseTree pt = getConfig();
			Enumeration el = pt.getValues("category");
			while (el!=null && el.hasMoreElements())
			{
				XMLParseTree tree = (XMLParseTree)el.nextElement();
				String type=tree.getStringValue("categoryType");
				if (type.equals("DESCRIPTOR_LIST"))
				{
					String name=tree.getStringValue(tag);
					selected=(name.equals(vocab))?"selected":"";
					out.write("<option "+selected+" value=\""+name+"\">"+name+"</option>\n");
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("INTERNAL ERROR: "+e.getMessage());
			e.printStackTrace();
			errorString = e.getMessage();
		}
	}



	public void update(String portStr,String hostName)
	{
		errorString = "";
		try
		{
			// parseInt runs first, so a bad port string throws before the host, connection or
			// caches change.
			port=Integer.parseInt(portStr);
			this.hostName = hostName;
			metatagger.setServerHost(hostName, port);
			// Caches are dropped so that later reads come from the new server. getConfig then
			// refetches at once, so a bad host shows up in errorString straight away.
			configCache=null;
			termCache.clear();
			qualifiedTermCache.clear();
			getConfig();
		}
		catch (Exception e)
		{
			System.out.println("INTERNAL ERROR: "+e.getMessage());
			e.printStackTrace();
			errorString = e.getMessage();
		}
	}



	public void suggest(String category, String document, String handEntered)
	{
		errorString = "";
		try
		{
			// The "__hand_enter" choice only loads the typed text; the suggest calls are made only
			// in the document branch.
			if (document.equals("__hand_enter"))
			{
				metatagger.loadString(handEntered);
			}
			else
			{
				metatagger.loadDocument(document);

				// "_all" asks for suggestions in every category, and any other value names a
				// single category.
				if (category.equals("_all"))
				{
					metatagger.suggest();
				}
				else
				{
					metatagger.suggestCategory(category);
				}
			}
			// Reached only without an exception, so a failed run keeps the previous metadata
			// record.
			metadata=metatagger.getMetadataRecord();
		}
		catch (NullPointerException e)
		{
			System.out.println("INTERNAL ERROR: Null pointer exception.");
			e.printStackTrace();
			errorString ="Null Pointer Exception.";
		}
		catch (Exception e)
		{
			System.out.println("INTERNAL ERROR: "+e.getMessage());
			e.printStackTrace();
			errorString = e.getMessage();
		}
	}
	



	public void search(String vocabulary, String terms)
	{
		errorString = "";
		try
		{
			// A fresh set is made before the call, so a failed search leaves an empty result list.
			// With no hits, the current node stays as it was.
			resultSet = new ResultSet();
			metatagger.search(vocabulary, terms, MetaTaggerClient.SEARCH_EXACT, true, MAX_RESULTS, resultSet);
			if (resultSet.size() > 0)
			{
				Descriptor descriptor = resultSet.elementAt(0);
				setCurrentNode(vocabulary,descriptor.getUID());
			}
		}
		catch (Exception e)
		{
			System.out.println("INTERNAL ERROR: "+e.getMessage());
			e.printStackTrace();
			errorString = e.getMessage();
		}
	}



	/**
	 * Only records the choice; the term itself is fetched lazily by getCurrentTerm.
	 */
	public void setCurrentNode(String vocabulary, String uid)
	{
		currentVocab = vocabulary;
		currentUID = uid;
	}



	public void getRoots(String vocabulary)
	{
		errorString = "";
		try
		{
			resultSet = new ResultSet();
			metatagger.getAllRoots(vocabulary, MAX_RESULTS, resultSet);
			if (resultSet.size() > 0)
			{
				String uid = resultSet.elementAt(0).getUID();
				setCurrentNode(vocabulary,uid);
			}
		}
		catch (Exception e)
		{
			System.out.println("INTERNAL ERROR: "+e.getMessage());
			e.printStackTrace();
			errorString = e.getMessage();
		}
	}


	public XMLParseTree getCurrentTerm()
	{
		errorString = "";
		// Until a node has been set, the shared empty term is returned.
		if (currentVocab==null)
			return emptyTerm;
		XMLParseTree currentTerm=null;

		try
		{
			currentTerm=getQualifiedTerm(currentVocab, currentUID);
		}
		catch (Exception e)
		{
			System.out.println("INTERNAL ERROR: "+e.getMessage());
			e.printStackTrace();
			errorString = e.getMessage();
		}
		if (currentTerm==null)
		{
			return emptyTerm;
		}
		return currentTerm;
	}



	/**
	 * Emits a JavaScript function that indexes each result both by position and by uid. Every
	 * string goes through jsEscape because it is placed inside single quotes.
	 */
	public void buildResultsJS(Writer out)
		throws IOException
	{
		out.write("function buildResultSet(resultIndex,resultKeys)\n");
		out.write("{\n");
		out.write("    resultIndex=new Array();\n");
		out.write("    resultKeys=new Array();\n");
		out.write("    var obj=null;\n");
		for (int i=0; i<resultSet.size(); i++)
		{
			Descriptor d=resultSet.elementAt(i);
			out.write("    obj=new Object();");
			out.write("    obj.uid ='"+jsEscape(d.getUID())+"';\n");
			out.write("    obj.label='"+jsEscape(d.getLabel())+"';\n");
			out.write("    resultIndex["+i+"]=obj;\n");
				out.write("    resultKeys['"+jsEscape(d.getUID())+"']=obj;\n");
			out.write("\n");
		}
		out.write("}\n");
	}


	// escapes a value for use inside a single-quoted JavaScript string
	private static String jsEscape(String s)
	{
		// null is passed through unchanged.
		if (s==null)
			return s;
		// Backslashes are escaped first so that the backslashes added by later replacements are
		// not doubled. For example, it's becomes it\'s. "<" becomes \x3C so a value cannot close a
		// surrounding script block.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r")
			.replace("<", "\\x3C");
	}


	public String getConfigXML()
	{
		errorString = "";
		StringWriter sw=new StringWriter();
		try
		{
			XMLParseTree cfg=getConfig();
			PrintWriter pw=new PrintWriter(sw);
			cfg.prettyPrint(pw);
		}
		catch (Exception e)
		{
			System.out.println("INTERNAL ERROR: "+e.getMessage());
			e.printStackTrace();
			errorString = e.getMessage();
		}
		return sw.toString();
	}


	private XMLParseTree getTerm(String vocab, String uid)
		throws Exception
	{
		String qualifiedUID = vocab + "|" + uid;
		XMLParseTree term = (XMLParseTree)termCache.get(qualifiedUID);
		// On a miss the term is fetched, parsed and then cached. A failure is logged and rethrown
		// before anything is stored, so it is not cached.
		if (term != null) return term;
		try
		{
			String svtermXML = metatagger.getSVTerm(vocab, uid);
			XMLParseTree svTerm=new XMLParseTree();
			svTerm.loadXMLString(svtermXML);
			termCache.put(qualifiedUID, svTerm);
			return svTerm;
		}
		catch (Exception e)
		{
			System.out.println("INTERNAL ERROR: "+e.getMessage());
			e.printStackTrace();
			throw e;
		}
	}



	private XMLParseTree getQualifiedTerm(String vocab, String uid)
		throws Exception
	{
		String qualifiedUID = vocab + "|" + uid;
		XMLParseTree term = (XMLParseTree)qualifiedTermCache.get(qualifiedUID);
		if (term!=null) return term;
		// Built as a label plus one "child" entry per child UID, each holding that child's uid and
		// label.
		term=new XMLParseTree("qualifiedTerm");

		XMLParseTree svTerm = getTerm(vocab, uid);
		if (svTerm==null)
		{
			return null;
		}
		SVTermHelper termHelper=new SVTermHelper(svTerm);
		String label = termHelper.getLabel();
		term.setValue("label", label);

		String[] childrenUids = termHelper.getChildren();
		for (int i=0; i<childrenUids.length; i++)
		{
			String cuid=childrenUids[i];
			// Each child costs one getTerm call, which may mean a server round trip on the first
			// visit. A child without a label gets "".
			XMLParseTree childTerm = getTerm(vocab, cuid);
			if (childTerm!=null)
			{
				XMLParseTree child=term.newParseTree("child");
				String clabel=childTerm.getStringValue("label", "");
				child.setValue("uid", cuid);
				child.setValue("label",clabel);
			}
		}

		// Cached only after every child has loaded; any exception above leaves nothing cached for
		// this key.
		qualifiedTermCache.put(qualifiedUID, term);
		return term;
	}



	private XMLParseTree getConfig()
		throws Exception
	{
		// Fetched once and reused until update sets it back to null.
		if (configCache==null)
		{
			XMLParseTree pt = new XMLParseTree();
			String cxml = metatagger.getFullConfig();
			pt.loadXMLString(cxml);
			configCache=pt;
		}
		return configCache;
	}


	private String getFirstVocab()
		throws Exception
	{
		// Returns "" if the config has no DESCRIPTOR_LIST category; otherwise the first one in
		// config order wins.
		String firstVocab="";
		XMLParseTree pt = getConfig();
		Enumeration el = pt.getValues("category");
		while (el!=null && el.hasMoreElements())
		{
			XMLParseTree tree = (XMLParseTree)el.nextElement();
			String type=tree.getStringValue("categoryType");
			if (type.equals("DESCRIPTOR_LIST"))
			{
				firstVocab=tree.getStringValue("dbName");
				break;
			}
		}
		return firstVocab;
	}


	public String getErrorString()
	{
		return errorString;
	}

	public int getPort()
	{
		return port;
	}

	public String getMetadataXML()
	{
		// The metadata XML is passed through UnicodeHtmlEscape before it is returned.
		return UnicodeHtmlEscape.unicodeToHtmlEscape(metadata.toXMLString());
	}

	public Metadata getMetadata()
	{
		return metadata;
	}

	public ResultSet getResultSet()
	{
		return resultSet;
	}
	
	public String getCurrentVocab()
	{
		return currentVocab;
	}
	
	public String getCurrentUID()
	{
		return currentUID;
	}
	
	public String getHostName()
	{
		return hostName;
	}

	/**
	 * Changes only the field; the connection picks it up only in update or initialize.
	 */
	public void setPort(int port)
	{
		this.port = port;
	}

	public void setHostName(String hostName)
	{
		this.hostName = hostName;
	}
}
