/*
 * Serves vocabulary terms, searches, root terms and configuration from local indexed databases
 * under the DB_HOME directory, so that Metatagger can skip the server. The constructor turns
 * caching on only when DB_HOME is set and contains metatagger_cache.cfg. Each lookup opens the
 * project's database on first use through loadDB and caches it in vocabs. A null result from any
 * public lookup tells Metatagger to ask the server instead. Metatagger holds one static instance,
 * so every Metatagger shares these tables.
 */
package com.melvaza.icm.metatagger;

import com.melvaza.icm.dbm.EnumerationDB;
import com.melvaza.icm.dbm.IndexedDB;
import com.melvaza.icm.mtclient.QueryResultSet;
import com.melvaza.icm.mtclient.SVTerm;
import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.icm.utils.FileNameMaker;
import com.melvaza.icm.utils.JEnvironment;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class looks for the $DB_HOME directry and a metatagger_cache.cfg file
 * to see if it should be used.  If so, it creates a representation of the file 
 * in memory and will link to the required databases if needed record is as yet
 * missing.
 * 
 * @see Metatagger
 *
**/


public class PersitentCacheManager {

	/**
	 * A failure while reading the config file is only printed, and caching keeps its default of
	 * false.
	 */
	public PersitentCacheManager() {
		try {
		
			JEnvironment jEnvironment = new JEnvironment();
			dbHome = jEnvironment.getEnvironmentVariable("DB_HOME");
			
			if (dbHome==null) {
				caching = false;
				return;
			}
			
			FileNameMaker fnm = new FileNameMaker(dbHome);
			fnm.appendFileName("metatagger_cache.cfg");
			String metataggerCfg = fnm.toString();
			
			File cfg = new File(metataggerCfg);
			if (cfg.exists()) {
				fullConfig = new XMLParseTree();
				fullConfig.open(metataggerCfg);
				caching = true;
			}
			else {
				caching = false;
			}
			
		}
		catch (Exception e) {
			System.out.println("INTERNAL ERROR: Failed to initialize Persistent Cache, reason: "+e.getMessage());
			return;
		}
	}
	

	/**
	 * Returns null when caching is off, the project is ignored or cannot be opened, its lock file
	 * exists, or the fetch throws. Unlike the other lookups, an exception here does not add the
	 * project to ignore, so later calls try again.
	 */
	public String getSVTerm(String project, String uid) {
		if (!caching) return null;
		
		if (ignore.get(project)!=null) return null;
		
		try {
			IndexRecord indexRecord = (IndexRecord) vocabs.get(project);
			
			if (indexRecord==null) {
				indexRecord = loadDB(project);
				if (indexRecord==null) return null;
			}

			// The lock file is checked on every call, not once at load time, so creating or
			// removing it takes effect immediately.
			if (indexRecord.lock.exists()) return null;
			
			
			String svTermXML = indexRecord.db.get(uid);
			return svTermXML;
		}
		catch (Exception e) {
			System.out.println("INTERNAL ERROR: Failed to fetch uid '"+uid+"' from project '"+project+"'");
			System.out.println("Reason: "+e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
	
	
	public QueryResultSet searchProject(String project, String term, 
					int searchMode, boolean partialWordMatch, int maxResults) {
		
		if (!caching) return null;
		
		if (ignore.get(project)!=null) return null;
		
		try {
			QueryResultSet resultSet = new QueryResultSet();
			
			IndexRecord indexRecord = (IndexRecord) vocabs.get(project);
			if (indexRecord==null) {
				indexRecord = loadDB(project);
				if (indexRecord==null) return null;
			}
			
			if (indexRecord.lock.exists()) return null;
		
			IndexedDB db = indexRecord.db;
			int which = 0;
			// The search mode is passed one higher than the caller's value. The loop stops after
			// maxResults rows, so maxResults 0 gives an empty, non-null set.
			EnumerationDB el = db.queryTerms(term, searchMode + 1, which);
			
			for ( int count = 0 ;  el != null ;  count++) {
				if ( count >= maxResults ) break;
				if (!el.hasMoreElements()) break;
				
				XMLParseTree xmlParseTree = el.nextParseTree();
	
				String uid = xmlParseTree.getStringValue("UID", "");
				String label = xmlParseTree.getStringValue("label", "");
	
				// Every cached hit gets a score of 0.
				resultSet.addResult(uid, label, 0);
			}
			
			return resultSet;
		}
		catch (Exception e) {
			System.out.println("INTERNAL ERROR: "+e.getMessage());
			e.printStackTrace();
			// A failed search marks the project so that all later lookups for it go straight to
			// the server.
			ignore.put(project, project);
			return null;
		}
	}


	public Vector getSVTermRoots(String project, int maxResults) {
		if (!caching) return null;
		
		if (ignore.get(project)!=null) return null;
		
		try {
			Vector resultSet = new Vector();
			
			IndexRecord indexRecord = (IndexRecord) vocabs.get(project);
			if (indexRecord==null) {
				indexRecord = loadDB(project);
				if (indexRecord==null) return null;
			}

			if (indexRecord.lock.exists()) return null;
			
			IndexedDB db = indexRecord.db;
			
			// Get the roots directly if possible	
			EnumerationDB roots = db.queryByKey("$$ROOT");
			// The term is added before the limit is tested, so maxResults 0 still yields one root:
			// resultCount 0, add, then 1 >= 0 breaks.
			for (int resultCount = 0 ; roots != null ; resultCount++) {

				if (!roots.hasMoreElements()) break;

				XMLParseTree node = roots.nextParseTree();
				SVTerm svTerm = new SVTerm(node);
				resultSet.addElement(svTerm);

				if (resultCount + 1 >= maxResults) break;
			}

			// If no $$ROOT entries exist, the code scans every record from index 2 onward and
			// keeps SVTerm records that have no parent element.
			if (resultSet.size()>0) return resultSet;				
				
			// Otherwise find them manually
			int count = 0;
			for ( int index = 2 ;  index < db.size(); index++) {
				XMLParseTree pt = new XMLParseTree();
				
				db.getParseTree(index, pt);
				
				if (pt.getKeyword().equals("SVTerm")) {
				
					if (pt.getValue("parent")==null) {
						resultSet.addElement(new SVTerm(pt));
						if (++count >=maxResults) return resultSet;
					}
				}	
			}
			
			// An empty vector here means no roots were found, not a cache miss, so the caller does
			// not query the server.
			return resultSet;
		}
		catch (Exception e) {
			System.out.println("INTERNAL ERROR: "+e.getMessage());
			e.printStackTrace();
			ignore.put(project, project);
			return null;
		}
	}

	
	/**
	 * Synchronized, with a recheck of vocabs, so concurrent first lookups open each database only
	 * once.
	 */
	private synchronized IndexRecord loadDB (String vocabulary) {
		if (vocabs.get(vocabulary) != null) return (IndexRecord) vocabs.get(vocabulary);
		try {
			FileNameMaker fnm = new FileNameMaker(dbHome);
			fnm.appendFileName(vocabulary+".lck");
			String lockFileName = fnm.toString();	
			File lock = new File(lockFileName);
			
		 	IndexedDB db = new IndexedDB(vocabulary, true);
			db.open(IndexedDB.MUST_EXIST);
			
			IndexRecord indexRecord = new IndexRecord(db, lock);
			vocabs.put(vocabulary, indexRecord);
			
			return indexRecord;
		}
		catch (Exception e) {
			// An open failure, such as a missing database under MUST_EXIST, ignores this
			// vocabulary for the life of the instance.
			ignore.put(vocabulary, vocabulary);
			return null;
		}
	}


	/**
	 * Returns null when caching was never enabled; Metatagger then derives the configuration from
	 * the server.
	 */
	public XMLParseTree getFullConfig() {
		return fullConfig;
	}
	
	private String dbHome;
	private boolean caching;
	private Hashtable vocabs = new Hashtable();
	private Hashtable ignore = new Hashtable();
	private XMLParseTree fullConfig;

	/**
	 * Pairs an open database with its lock file, whose existence marks the database as unusable
	 * for now.
	 */
	private class IndexRecord {
		IndexedDB db;
		File lock;
		public IndexRecord(IndexedDB db, File lock) {
			this.db = db;
			this.lock = lock;
		}
	}
	
}
