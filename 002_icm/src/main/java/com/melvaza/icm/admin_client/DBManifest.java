/*
 * Describes a database manifest: names, lexicon, rack script, a list of vocabulary file names, a
 * corruption flag, a full name and a type, stored as an XML tree with root "manifest" through
 * saveToFile and readFromFile. The file names are kept relative, and getManifestList resolves them
 * against a base directory; validate and clearFiles use that list to report missing files or to
 * delete them. getStatus and getProjectStatus validate against the DB_HOME environment variable
 * and set the corrupted flag once any file is missing. Type codes are mapped to readable
 * descriptions and back.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.icm.utils.FileNameMaker;
import com.melvaza.icm.utils.JEnvironment;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class DBManifest
{
		public DBManifest() 
		{
				name = "";
				dbName = "";
				lexicon = "";
				vocabularies = new Vector();
				rackScript = "";
				fullName = "";
				type = "";
		}

		public DBManifest(DBManifest clone)
		{
			this.name         = clone.name;
			this.dbName       = clone.dbName;
			this.lexicon      = clone.lexicon;
			// The vocabulary list gets a new Vector, so the clone's list changes independently of
			// the source's.
			this.vocabularies = new Vector();
			int len = clone.vocabularies.size();
			for (int i = 0; i < len; i++) {
				this.vocabularies.addElement(clone.vocabularies.elementAt(i).toString());
			}
			this.rackScript   = clone.rackScript;
			this.fullName     = clone.fullName;
			this.type         = clone.type;
			this.corrupted    = clone.corrupted;
		}

		public DBManifest(XMLParseTree parseTree)
		{
				// this() creates the vocabulary Vector before fromParseTree adds to it.
				this ();
				fromParseTree(parseTree);
		}

		public void fromParseTree(XMLParseTree parseTree)
		{
				setName( parseTree.getStringValue("name", ""));
				setLexicon( parseTree.getStringValue("lexicon", "") );
				setDbName( parseTree.getStringValue("dbName", "") );
				setRackScript( parseTree.getStringValue("rack-script", ""));
				// A missing "corrupted" value reads as false; this is the only place where the
				// flag can return to false.
				corrupted = parseTree.getBooleanValue("corrupted", false);

				// Clearing first means that reading again replaces the list instead of appending
				// to it.
				vocabularies.clear();

				for(Enumeration el = parseTree.getValues("file"); 
						el != null && el.hasMoreElements(); ) {
						XMLParseTree pt = (XMLParseTree) el.nextElement();
						vocabularies.addElement(pt.getBuffer());
				}

				fullName = parseTree.getStringValue("full-name", ""); 
				type = parseTree.getStringValue("type", ""); 
		
		}

		public void toParseTree(XMLParseTree parseTree)
		{
				parseTree.setValue("name", name);
				parseTree.setValue("lexicon", lexicon);
				parseTree.setValue("dbName", dbName);     
				parseTree.setValue("rack-script", rackScript);     
				parseTree.setBooleanValue("corrupted", corrupted);	
				int len = vocabularies.size();
				for(int i = 0; i < len; i++) {
						// Writes one "file" element for each vocabulary, in list order.
						parseTree.addValue("file", (String) vocabularies.elementAt(i));
				}
				parseTree.setValue("full-name", fullName); 
				parseTree.setValue("type", type);
		}

		public void setLexicon(String l) {
		  lexicon = l;
		}

		public String getLexicon() {
		  return lexicon;
		}

		public void setDbName(String d) {
		  dbName = d;
		}
		public String getDbName() {
		  return dbName;
		}

		public void setName(String n) {
		  name = n;
		}
		public String getName() {
		  return name;
		}

		public void setRackScript(String r) {
		  rackScript = r;
		}
		public String getRackScript() {
		  return rackScript;
		}

		public void saveToFile(String fn) throws Exception  {
				XMLParseTree pt = new XMLParseTree();
				// The root keyword is set before the fields are written beneath it.
				pt.setKeyword("manifest");
				toParseTree(pt);
				pt.save(fn);
		}

		public void readFromFile(String fn) throws Exception  {
				XMLParseTree pt = new XMLParseTree();
				pt.open(fn);
				fromParseTree(pt);
		}

		void addVocabulary(String vocab)
		{
				vocabularies.addElement(vocab);
		}

		public Vector getVocabularies()
		{
			return vocabularies;
		}

		public String[] getManifestList(String baseDirectory)
		{
				int len = vocabularies.size();
				String[] result = new String[len];
				for(int i = 0; i < len; i++) 
				{
						String fn = (String)vocabularies.elementAt(i);
						// A new maker for each entry makes every path start from baseDirectory
						// alone.
						FileNameMaker nm = new FileNameMaker(baseDirectory);
						nm.appendFileName(fn);
						result[i] = nm.toString();
				}
				return result;
		}
		
		// return file names of any files that are missing, or null if all is well
		public String[] validate(String baseDirectory) 
		{
				Vector errorFiles = new Vector();
				String[] manifestList = getManifestList(baseDirectory);
				int len = manifestList.length;
				for(int i = 0; i < len; i++) 
				{
						String fn = manifestList[i];
						File f = new File(fn);
						// Only existence is checked, not readability or content.
						if(!f.exists()) 
						{
								errorFiles.addElement(fn);
						}
				}
				len = errorFiles.size();
				// Returns null, not an empty array, when nothing is missing, so callers must test
				// for null.
				if(len == 0) 
				{
						return null;
				}
				String[] files = new String[len];
				for(int i = 0; i < len; i++) 
				{
						files[i] = (String)errorFiles.elementAt(i);

				}
				return files;
		}
		
		public void clearFiles(String baseDirectory) 
		{
			String[] manifestList = getManifestList(baseDirectory);
			int len = manifestList.length;
			for(int i = 0; i < len; i++) 
			{
				String fn = manifestList[i];
				File f = new File(fn);
				// The result of delete is ignored, so files that are absent or cannot be deleted
				// are skipped silently.
				f.delete();
			}
		}

		/**
		 * Returns the stored names without resolving them against any directory.
		 */
		public String[] getManifestList() 
		{
			int len = vocabularies.size();

			String[] result = new String[len];

			for(int i = 0; i < len; i++) 
			{
				result[i] =  (String)vocabularies.elementAt(i);
			}
			return result;
		}

		public boolean isCorrupted() 
		{
				return corrupted;
		}

		public void setFullName(String fullName) 
		{
				this.fullName = fullName;
		}

		public String getFullName() 
		{
				return fullName;
		}

		public String getType() 
		{
				return type;
		}

		public void setType(String type) 
		{
				this.type = type;
		}

		public static final String type_attribute = "ATTRIBUTE";
		public static final String type_controlled_vocab = "CONTROLLED_VOCABULARY";
		public static final String type_free_text = "FREE_TEXT";
		
		public boolean isEditable() throws Exception 
		{
				// Attribute and free-text types count as editable, but canEdit accepts only free
				// text.
				return type.equals(type_free_text) || type.equals(type_attribute);
		}

		public boolean canEdit() throws Exception 
		{
				return type.equals(type_free_text);
		}

		public String getStatus() throws Exception 
		{
				JEnvironment jenv = new JEnvironment();
				String dbHome = jenv.getEnvironmentVariable("DB_HOME");
				// A failed validation sets corrupted and nothing here clears it, so later calls
				// keep returning "Corrupted" even after the files return.
				if(validate(dbHome) != null) corrupted = true;
				
				if(corrupted)
				{
						return "Corrupted";
				}
				else
				{
						return "Ready";
				}
		}
		
		public String getProjectStatus() throws Exception 
		{
			JEnvironment jenv = new JEnvironment();
			String dbHome = jenv.getEnvironmentVariable("DB_HOME");
			if(validate(dbHome) != null) corrupted = true;
			if(corrupted)
			{
				return "Corrupted";
			}
			else 
			{
				// The version file is DB_HOME joined with the manifest name plus ".smf"; if it
				// exists the status is "Update", otherwise "".
				FileNameMaker dbVersion = new FileNameMaker(dbHome);
				dbVersion.appendFileName(name);
				
				String dbVersionFn = dbVersion.toString() + "." + "smf";
				               
				File dbVersionF = new File(dbVersionFn);
				if(dbVersionF.exists()) 
				{
					return "Update";
				}
				else 
				{
					return "";
				}
			}
		}

		private static final String type_desc_processor = "Processor based";
		private static final String type_desc_taxonomy = "Taxonomy based";
		private static final String type_desc_extractor = "Extractor based";
		private static final String type_desc_summarization = "Summarization based";
		private static final String type_desc_unknown = "Unknown";

		/**
		 * Reverses getTypeDesc. Both extractor and summarization map to FREE_TEXT, and any other
		 * text, "Unknown" included, is returned unchanged.
		 */
		public static String getProjectType(String desc) 
		{
			
			if(desc.equals(type_desc_processor)) 
			{
				return DBManifest.type_attribute;
			}
			else if(desc.equals(type_desc_taxonomy)) 
			{
				return DBManifest.type_controlled_vocab;
			}
			else if(desc.equals(type_desc_extractor) || 
					desc.equals(type_desc_summarization)) 
			{
				return DBManifest.type_free_text;
			}
			else
			{ 
				return desc;
			}
		}

		public String getTypeDesc() throws Exception 
		{
			if(type.equals(type_attribute)) 
			{
				return type_desc_processor;
			}
			else if(type.equals(type_controlled_vocab)) 
			{
				return type_desc_taxonomy;
			}
			else
			{
				// matches needs the whole script string to match, with at least one character on
				// each side of "extract": "run_extract.py" matches but "extract.py" does not.
				boolean extract = rackScript.matches("(.+)extract(.+)");
				if(type.equals(type_free_text)) 
				{
					if(extract) 
					{
						return type_desc_extractor;
					}
					else 
					{
						return type_desc_summarization;
					}
				}
				else 
				{
					return type_desc_unknown;
				}
			}
		}


		private String name;
		private String dbName;
		private String lexicon;
		private String rackScript;
		private Vector vocabularies;
		private boolean corrupted;
		private String fullName;
		private String type;		
	
}
