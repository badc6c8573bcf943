/*
 * Wraps a content-server client session for reading and writing per-file metadata and other
 * extended attributes. initialize loads defaults, overlays them with the output section of
 * mdstore.cfg under DB_HOME, and caches the effective settings as XML. One of the authenticate
 * overloads must then set csClient before locate, isMetatagged or triggerDAS can work. A Metadata
 * record is stored as XML split into numbered chunk attributes plus a count attribute; setMetadata
 * writes these, getMetadata reassembles them and deleteMetadata removes them. Changes made through
 * setExtendedAttributes also publish a SyncCreate or SyncModify file-system event unless doDas is
 * off.
 */
package com.melvaza.icm.datacapture;

import com.melvaza.cssdk.access.CSAuthenticationException;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSOperation;
import com.melvaza.cssdk.access.CSRole;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSNameSizePair;
import com.melvaza.cssdk.factory.CSFactory;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.icm.datacapture.message.MdssMessagePublisher;
import com.melvaza.icm.mtparser.Metadata;
import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.icm.utils.JEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
* Adaptor to the ContentServer SDK.
*/
public class CSsdkAdaptor {

	/**
	 * Access modes for locate: WRITE requires isWritable and READ requires isReadable; any other
	 * value skips both checks.
	 */
	public static int WRITE = 0;
	public static int READ = 1;

	static int EA_MAX_NAME_LEN = 1024;
	static int EA_MAX_VAL_LEN = 4096;

	/**
	 * Chunk size handed to the chunker in the constructor; setMetadata stores one attribute for
	 * each chunk the chunker yields.
	 */
	static int MAX_CHUNK_SIZE = 4000;

	static int MAX_NUMBER_OF_CHUNKS = 25;

    /**
     * Element names shared by applyCustomConfig, which reads them from mdstore.cfg, and
     * deriveConfigXML, which writes the effective values back out.
     */
    private static String XML_CONFIG_TAG = "config";
    private static String XML_OUTPUT_TAG = "output";
    private static String XML_METADATAATTRIBUTE = "metadataAttribute";
    private static String XML_NUMCHUNKSIDENTIFIER = "numChunksIdentifier";
    private static String XML_DERIVEEAS = "deriveEAs";
    private static String XML_ATTRIBUTEPREFIX = "attributePrefix";
    private static String XML_VALUESETPREFIX = "valueSetPrefix";
    private static String XML_VALUESETSEPARATOR = "valueSetSeparator";

    private static String XML_ACCESSSERVICE = "accessService";
    private static String XML_FILESYSTEMSERVICE = "fileSystemService";
    private static String XML_DODAS = "doDas";
    private static String XML_DEBUGLEVEL = "debugLevel";

	/**
	 * Prepended to the serialized metadata in setMetadata, so the stored chunks concatenate to a
	 * complete XML document.
	 */
	private static String _xmlPrologue = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?> ";

    private String db_home = null;

	/**
	 * Chunk attribute names are this prefix plus a zero-based index, e.g. subjectMetadata0,
	 * subjectMetadata1.
	 */
	private String chunkPrefix;	// "subjectMetadata"
	/**
	 * Name of the attribute that holds the chunk count as a decimal string; its presence is what
	 * isMetatagged tests.
	 */
	private String numChunksIdentifier; // "numberOfChunks"

	private boolean deriveEAs;

	private String attributePrefix;
	private String valueSetPrefix;
    private String valueSetSeparator;

    /**
     * Effective configuration as XML, built at the end of initialize; getConfig returns null
     * before that.
     */
    private String configurationString;

	private UTF8StringChunker chunker;
	private CSClient csClient;
    /**
     * When false, triggerDAS returns at once and no event is published.
     */
    private boolean doDas = true;

    /**
     * Above 1 prints configuration diagnostics, and above 2 also prints SDK properties and DAS
     * triggers. Set it with setDebug before initialize to see the loading output, since
     * mdstore.cfg can override it afterwards.
     */
    private int debugLevel = 0;

	public CSsdkAdaptor () {
		chunker = new UTF8StringChunker (MAX_CHUNK_SIZE);
	}

    public void setDebug(int dl) throws Exception
    {
        debugLevel = dl;
    }

	/**
	 * Shortens s so it fits an attribute value, limited to EA_MAX_VAL_LEN - 1, that is 4095.
	 */
	public String truncate (String s) throws Exception {
		return UTF8StringChunker.truncateString (s, EA_MAX_VAL_LEN - 1);
	}
	
	public void initialize() throws Exception {
		// Defaults must come first, because the custom config only overwrites the keys it actually
		// contains.
		setDefaults();
		XMLParseTree pt = loadCustomConfig();
		
		if (pt != null) {
            if (debugLevel > 1)
			{
				System.out.println ("CSsdkAdaptor.initialize(), DB_HOME=" + db_home + ", mdstore.cfg:");
				pt.prettyPrint(System.out);
			}
			applyCustomConfig(pt);
		}
		else
		{
            if (debugLevel > 1)
			{
				System.out.println ("CSsdkAdaptor.initialize(), DB_HOME=" + db_home
									+	", mdstore.cfg not found, using defaults.");
			}
		}
			
		// Derived after the overrides so it shows the values actually in force; debugLevel is not
		// part of it.
		configurationString = deriveConfigXML ();
		
		if (pt != null && debugLevel > 1)
		{
			System.out.println ("CSsdkAdaptor configuration:\n" + configurationString);
		}
	}
	
	/**
	 * debugLevel is not reset here, so a value given through setDebug survives.
	 */
	private void setDefaults() {
		chunkPrefix = "subjectMetadata";
		numChunksIdentifier = "numberOfChunks";
		doDas = true;
		deriveEAs = false;
		attributePrefix = "TeamSite/Metadata/";
		valueSetPrefix = "TeamSite/Metadata/";
		valueSetSeparator = ", ";
    }

    private void applyCustomConfig(XMLParseTree pt) {
		// Only a root named config with an output child is honoured; otherwise every default
		// stays.
		if (!pt.getKeyword().equals (XML_CONFIG_TAG))
			return;

		XMLParseTree output = pt.getValue (XML_OUTPUT_TAG);

		if (output == null)
			return;

		String aux;
	   
		aux = output.getStringValue(XML_METADATAATTRIBUTE);
		if (aux != null)
			chunkPrefix = aux;

		aux = output.getStringValue(XML_NUMCHUNKSIDENTIFIER);
		if (aux != null)
			numChunksIdentifier = aux;

		aux = output.getStringValue(XML_ATTRIBUTEPREFIX);
		if (aux != null)
			attributePrefix = aux;

		aux = output.getStringValue(XML_VALUESETPREFIX);
		if (aux != null)
			valueSetPrefix = aux;

		aux = output.getStringValue(XML_VALUESETSEPARATOR);
		if (aux != null)
			valueSetSeparator = aux;

		// Any value other than exactly "true", including "TRUE", turns the flag off.
		aux = output.getStringValue(XML_DERIVEEAS);
		if (aux != null)
			deriveEAs = aux.equals("true");

		aux = output.getStringValue(XML_DODAS);
		if (aux != null)
			doDas = aux.equals ("true");

		aux = output.getStringValue(XML_DEBUGLEVEL);
		// A non-integer value throws NumberFormatException, which propagates out of initialize.
		if (aux != null)
			debugLevel = Integer.parseInt (aux);
	}

	/**
	 * Returns null when DB_HOME cannot be read, is unset, or DB_HOME/mdstore.cfg fails to open, so
	 * initialize falls back to defaults without error.
	 */
	private XMLParseTree loadCustomConfig()
	{
		JEnvironment env = new JEnvironment();
		db_home = null;

		try
		{
			db_home = env.getEnvironmentVariable("DB_HOME");
		}
		catch (Exception e) { return null; }

        if (debugLevel > 1)
        {
			System.out.println ("DB_HOME=" + db_home);
		}
			
		if (db_home == null)
			return null;

		StringBuffer cfg_name = new StringBuffer (db_home);
		cfg_name.append (File.separator);
		cfg_name.append ("mdstore.cfg");
   
		XMLParseTree configTree = new XMLParseTree ();
		
		try
		{
			configTree.open (cfg_name.toString());
		}
		catch (Exception e) { return null; }

		return configTree;
	}
	
	/**
	 * Builds config/output from the current field values and serializes it; booleans become the
	 * strings true or false.
	 */
	private String deriveConfigXML () throws Exception {
		XMLParseTree config = new XMLParseTree ();
		config.setKeyword (XML_CONFIG_TAG);

		XMLParseTree output = config.newParseTree(XML_OUTPUT_TAG);
		output.setValue(XML_METADATAATTRIBUTE, chunkPrefix);
		output.setValue(XML_NUMCHUNKSIDENTIFIER, numChunksIdentifier);
		output.setValue(XML_DERIVEEAS, deriveEAs? "true" : "false");
		output.setValue(XML_DODAS, doDas? "true" : "false");
		output.setValue(XML_ATTRIBUTEPREFIX, attributePrefix);
		output.setValue(XML_VALUESETPREFIX, valueSetPrefix);
		output.setValue(XML_VALUESETSEPARATOR, valueSetSeparator);

		StringBuffer sb = new StringBuffer ();
		config.expand (sb);

		return sb.toString();
	}

    public String getConfig()
    {
        return configurationString;
    }

	public void acquireLock (String vPath) throws Exception {
		try {
		    // Locating in WRITE mode first means a read-only file fails with PermissionException
		    // before any lock attempt.
		    CSSimpleFile file = locate (vPath, WRITE);
		    CSUser cu = null;
		    if (file.isLocked()) {
		    // file is locked, but it might be locked by the same user
			cu = csClient.getCurrentUser();
			CSUser owner = file.getLockOwner();
			// A lock already held by the current user counts as acquired, so repeated calls for
			// the same file succeed without relocking.
			if (cu.equals (owner))
			    return;
			else
			throw new LockException ("Failed to acquire lock on " + vPath + ", already locked by " + 
				owner.getName() + ". I am " + cu.getName());
		}
		
		file.lock ("Tagger UI metadata edit.");
		return;
	    }
	    catch (CSException cse) {
		// SDK failures are rethrown as LockException carrying both the message and the exception
		// text.
		throw new LockException ("While acquiring file lock for [" + vPath + "]: " + cse.getMessage() + " [" + cse + "]");
	    }
	}

	/**
	 * Loads SDK properties from the file named by the cssdk.cfg.path system property and opens a
	 * session from an existing session string. Only CSAuthenticationException is rewrapped; other
	 * errors, such as an unreadable properties file, propagate unchanged.
	 */
	public void authenticate (String sessionString) throws Exception
	{
	    try
	    {
			String configPath = System.getProperty("cssdk.cfg.path");
			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream(configPath)) { p.load(in); }
	
			String factoryType = p.getProperty("com.melvaza.cssdk.factory.CSFactory");
			if (factoryType == null) {
				// Default to the Java factory if none is configured.
				p.setProperty("com.melvaza.cssdk.factory.CSFactory","com.melvaza.cssdk.factory.CSJavaFactory");
			}
	
			if (debugLevel > 2) { 
				System.out.println("SYSTEM.PROPERTIES");
				p.list(System.out); 
			}
			
			CSFactory factory = CSFactory.getFactory (p);

			csClient = factory.getClient (sessionString, Locale.getDefault(), "taggerUI", null);
		}
		catch (CSAuthenticationException e)
		{
			throw new Exception ("Authentication failed: " + e.getMessage());
		}
	}

    /**
     * Unlike the session overload, this one takes cssdk.cfg.path as a directory and loads the file
     * cssdk.cfg inside it, and it fills in no default factory.
     */
    public void authenticate(String userName, String passwd, String role) throws Exception
    {
        try
		{
			String configPath = System.getProperty("cssdk.cfg.path");
			Properties p = new Properties();

            if (debugLevel > 2) {
                System.out.println ("configParg=" + configPath);
                System.out.println ("SYSTEM.PROPERTIES [empty]");
            }
            // Set before loading, so a cssdk.cfg entry of the same name replaces it.
            p.setProperty ("cssdk.cfg.path", configPath);
            if (debugLevel > 2) {
                p.list (System.out);
            }
            try (FileInputStream in = new FileInputStream(configPath + File.separator + "cssdk.cfg")) { p.load(in); }
            if (debugLevel > 2) {
            System.out.println ("SYSTEM.PROPERTIES");
                p.list (System.out);
            }

            CSFactory factory = CSFactory.getFactory (p);

			csClient = factory.getClient (userName, role, passwd, Locale.getDefault(), "taggerUI", null);
		}
		catch (CSAuthenticationException e)
		{
            throw new Exception ("Authentication failed: " + e.getMessage());
        }
    }

	public CSClient getCSClient () {
		return csClient;
	}

	/**
	 * Replaces the stored metadata of file with md. Example: if the chunker yields three chunks,
	 * the attributes written under default names are numberOfChunks=3, subjectMetadata0,
	 * subjectMetadata1 and subjectMetadata2. No DAS event is triggered here.
	 */
	public void setMetadata(Metadata md, CSSimpleFile file) throws Exception {

		XMLParseTree pt = new XMLParseTree();
		md.toParseTree(pt);

		StringBuffer sb = new StringBuffer ();
		sb.append(_xmlPrologue);
		pt.expand(sb);

		// first get rid of EAs
		int numChunks = 1;

		// Old chunks are found by this fixed name pattern, as the SDK interprets it, and removed
		// before the new set is written.
		CSNameSizePair[] nameSizes = file.getExtendedAttributeNames("subjectMetadata[0-9]");
		String[] del_eaNames = new String[nameSizes.length];
		for (int i = 0; i < nameSizes.length; i++) {
			del_eaNames[i] = nameSizes[i].getName();
		}

		file.deleteExtendedAttributes(del_eaNames);

		ArrayList eaList = new ArrayList();
		chunker.setSourceString(sb.toString());
		for (String chunk = chunker.nextChunk(); chunk != null; chunk = chunker.nextChunk())
			eaList.add(new CSExtendedAttribute (chunkPrefix + Integer.toString(eaList.size()), chunk));
		numChunks = eaList.size();
		// Inserted at the front only after counting, so it does not shift the chunk indices
		// already used in the names.
		eaList.add(0, new CSExtendedAttribute (numChunksIdentifier, Integer.toString(numChunks)));

		// All chunks and the count are written in a single call.
		file.setExtendedAttributes((CSExtendedAttribute[]) eaList.toArray(new CSExtendedAttribute[0]));
	}

	/**
	 * Returns an empty Metadata when the count attribute is missing, has no value, or no chunks
	 * come back. A non-numeric count throws NumberFormatException, and XML that fails to parse is
	 * reported as a corrupted record.
	 */
	public Metadata getMetadata(CSSimpleFile file) throws Exception {

		CSExtendedAttribute[] eas;
		String[] eaNames = new String[1];
		eaNames[0] = numChunksIdentifier;
		eas = file.getExtendedAttributes (eaNames);

		Metadata md = new Metadata();
		if (eas == null || eas.length == 0)
			return md;

		String numChunksStr = eas[0].getValue();

		if (numChunksStr == null)
			return md;
		
		int numChunks = Integer.parseInt(numChunksStr);

		// Names are rebuilt from the current chunkPrefix, so chunks written under a different
		// prefix are not found.
		String[] chunkNames = new String[numChunks];
		for (int i = 0; i < numChunks; i++) {
			chunkNames[i] = chunkPrefix + Integer.toString(i);
		}
		
		eas = file.getExtendedAttributes (chunkNames);
		if (eas == null || eas.length == 0)
			return md;

		// assumes eas[] is ordered according to chunkNames
		StringBuffer mdString = new StringBuffer();
		for (int i = 0; i < numChunks; i++) {
			mdString.append(eas[i].getValue());
		}

		try {
			md.loadXMLString(mdString.toString());
		} catch (Exception e) {
			throw new Exception ("Metadata record corrupted: " + e.getMessage());
		}

		return md;
	}


	//|-----------------------------------------------------------------------|
	//| Checks if the file has metadata attached                              |
	//|-----------------------------------------------------------------------|
	public boolean isMetatagged(String path) throws Exception {
		// Goes straight to the client rather than through locate, so it needs authenticate to have
		// run and skips the read-permission check.
		CSSimpleFile file = (CSSimpleFile) csClient.getFile (new CSVPath (path));
		CSExtendedAttribute[] eas;
		String[] eaNames = new String[1];
		eaNames[0] = numChunksIdentifier;
		eas = file.getExtendedAttributes(eaNames);
		if (eas == null || eas.length == 0)
			return false;

		// Only the count attribute is checked; the chunks themselves are not read or validated.
		if (eas[0].getValue() == null)
			return false;

		return true;
	}

	/**
	 * Removes the count attribute and chunkPrefix0 up to chunkPrefix(N-1) in one call; e.g. a
	 * count of 2 deletes subjectMetadata0, subjectMetadata1 and numberOfChunks. A count with no
	 * value removes only the count attribute.
	 */
	public void deleteMetadata(CSSimpleFile file) throws Exception {
		CSExtendedAttribute[] eas;
		String[] eaNames = new String[1];
		eaNames[0] = numChunksIdentifier;
		eas = file.getExtendedAttributes(eaNames);
		if (eas == null || eas.length == 0)
			return;

		int numOldChunks = eas[0].getValue () == null ? 0 : Integer.parseInt (eas[0].getValue ());

		String[] oldEas = new String[numOldChunks+1];
		for (int j = 0; j < numOldChunks; j++) {
			oldEas[j] = new String (chunkPrefix + Integer.toString (j));
		}
		oldEas[numOldChunks] = numChunksIdentifier;
		file.deleteExtendedAttributes (oldEas);
	}


	//|-----------------------------------------------------------------------|
	//| Get the extended attributes of a file, without the metadata chunks.   |
	//|-----------------------------------------------------------------------|
	public ArrayList getExtendedAttributes(CSSimpleFile file) throws Exception {

		// A null name array fetches every attribute of the file.
		CSExtendedAttribute[] allEAs = file.getExtendedAttributes(null);
		ArrayList teamsiteEAs = new ArrayList();
		int len = allEAs.length;
		for (int i = 0; i < len; i++) {
			String eaName = allEAs[i].getName();
			// Anything starting with chunkPrefix is dropped, not only numbered chunks, so e.g.
			// subjectMetadataNotes is excluded too.
			if (!(eaName.startsWith(chunkPrefix)) && !(eaName.equals(numChunksIdentifier)))
			teamsiteEAs.add(allEAs[i]);
		}
		return teamsiteEAs;
	}


	//|-----------------------------------------------------------------------|
	//| Locate a file for access. Modes are READ and WRITE                    |
	//|-----------------------------------------------------------------------|
	public CSSimpleFile locate (String path, int mode) throws Exception {

		// Every SDK operation here depends on an earlier authenticate call.
		if (csClient == null) {
			throw new Exception ("PROGRAM ERROR: Not authenticated.");
		}
		CSSimpleFile file = null;

		try {
			file = (CSSimpleFile) csClient.getFile (new CSVPath (path));
			if (file == null) {
				throw new Exception("File " + path + " does not exit.");
			} else if (mode == WRITE && !file.isWritable()) {
				throw new PermissionException("You cannot modify " + path + ". Permission denied.");
			} else if (mode == READ && !file.isReadable()) {
				throw new PermissionException("You cannot access " + path + ". Permission denied.");
			}
			return file;
		} catch (CSAuthorizationException csae) {
		    // SDK authorization failures surface as the same PermissionException as the local
		    // checks; the not-found Exception is not converted.
		    throw new PermissionException(csae.getMessage());
		}
	}


	//|-----------------------------------------------------------------------|
	//| Sets new extended attributes. Will overwrite the ones with            |
	//| the same name.                                                        |
	//|-----------------------------------------------------------------------|
	public void setExtendedAttributes(CSSimpleFile file, ArrayList easToSave) throws Exception {

		// Decides the DAS event type: create, unless any of the named attributes already exists.
		boolean createEvent = true;
	
		String[] eaNames = new String[easToSave.size()];
	
		for (int i = easToSave.size()-1; i >= 0; i--) {
			CSExtendedAttribute ea = (CSExtendedAttribute) easToSave.get(i);
			eaNames[i] = ea.getName();
		}

		CSExtendedAttribute[] eas = file.getExtendedAttributes(eaNames);
		if (eas != null && eas.length > 0) {
			// This is a modification
			createEvent = false;
		}

		// An empty list writes nothing, but the DAS trigger below still runs.
		if (easToSave.size() > 0) {
			eas = new CSExtendedAttribute[easToSave.size()];
			easToSave.toArray(eas);
			file.setExtendedAttributes(eas);
		}

		// trigger das (true --> create, false --> modify)
		triggerDAS (file.getVPath().toString(), createEvent);
	}


	//|-----------------------------------------------------------------------|
	//| Deletes extended attributes (if they exist).                          |
	//|-----------------------------------------------------------------------|
	public void deleteExtendedAttributes(CSSimpleFile file, ArrayList easToDelete)
                                         throws Exception {
																	
		// easToDelete must hold attribute name Strings, since toArray into a String[] throws
		// ArrayStoreException otherwise. Unlike setExtendedAttributes, this publishes no DAS
		// event.
		if (easToDelete.size() > 0) {
			String[] eaNames = new String[easToDelete.size()];

			easToDelete.toArray(eaNames);
			file.deleteExtendedAttributes(eaNames);
		}
	}

		/**
		 * Publishes a SyncCreate or SyncModify event for vpath with the current user's name and
		 * the name of the first role on the file's branch that offers the
		 * ModifyFileExtendedAttributes operation; if no role does, the role name is empty.
		 */
		private void triggerDAS (String vpath, boolean createEvent) throws Exception
		{
			if (!doDas)
				return;

            if (debugLevel > 2)
			{
				System.out.println ("triggerDAS(), vpath=" + vpath + ", createEvent=" + createEvent);
			}

			CSVPath path = new CSVPath (vpath);

			String userName = csClient.getCurrentUser ().getName ();

			CSFile file = csClient.getFile (path);
			CSBranch branch = file.getArea().getBranch();

			CSRole [] roles = csClient.getCurrentUser().getRoles(branch);

			boolean opExists = false;
			CSRole role = null;
			if (roles != null)
			{
				for (int i = 0; i < roles.length; i++)
				{
					CSOperation [] ops;
					role = roles [i];

					ops = role.getOperations();

					if (ops != null)
					{
						for (CSOperation op : ops)
						{
							if ("ModifyFileExtendedAttributes".equals(op.getName()))
							{
								opExists = true;
								// Stops at the first matching operation; the outer loop then
								// breaks too, leaving role set to that match.
								break;
							}
						}
					}

					if (opExists)
						break;
				}
			}

			// When nothing matched, role holds the last role examined or null, so its name is
			// taken only when opExists is true.
			String roleName="";
			if (opExists)
			{
				roleName = role.getName ();
			}

			if (createEvent)
				MdssMessagePublisher.getInstance().
												publishFileSystemEvent("SyncCreate", userName, roleName, path);
			else
				MdssMessagePublisher.getInstance().
												publishFileSystemEvent("SyncModify", userName, roleName, path);
		createEvent = false;
    }
}
