/*
 * Lists the .smf project manifests staged in the deployed_projects folder under the DB_HOME
 * directory, marks each one new, update or corrupted, and renders them as HTML table rows for a
 * JSP page. loadFromServer fills the manifests vector, and the vector's order defines the numeric
 * ids that the page sends back. buildDisplay, doDelete and doDeploy(int) all index into that
 * vector, so they depend on a prior load. submit runs a deploy or delete action, then reloads and
 * rebuilds the display. Failures are stored in the inherited errors field; only IOException is
 * rethrown to the caller.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.utils.FileNameMaker;
import com.melvaza.icm.utils.FileUtility;
import com.melvaza.icm.utils.IWLOG;
import com.melvaza.icm.utils.JEnvironment;
import com.melvaza.icm.utils.JSPManager;
import com.melvaza.icm.utils.UnicodeHtmlEscape;
import com.melvaza.icm.utils.VariableExpand;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Vector;

public class Deploy  extends  JSPManager
{
	/**
	 * Status codes kept in ManifestHelper.status; buildDisplay turns each one into the text of the
	 * status column.
	 */
	private static final int    NEW       = 1;
	private static final int    UPDATE    = 2;
	private static final int    CORRUPTED = 3;

	/**
	 * Holds ManifestHelper objects in directory-listing order; a helper's position is its id in
	 * page links and in the corrupted_<id> feature names.
	 */
	private Vector              manifests       = new Vector();
	/**
	 * HTML rows produced by buildDisplay; stays empty until initialize or submit has run
	 * successfully.
	 */
	private String              display         = "";
	/**
	 * Set by every loadFromServer from DB_HOME and used by the other methods to build paths; null
	 * before the first load.
	 */
	private String				dbHome			= null;
	private MTAdminClient   mtadminClient;

	private static final String	PRIMARY_SERVER_MESSAGE =
		"The primary server, and only the primary server may be running\n" +
		"when deploying a MetaSource. Go the start and stop servers panel\n" +
		"and stop all but the primary server.";

	/**
	 * Template for one table row; VariableExpand fills %name%, %status%, %golive% and %id%.
	 * %golive% is either a link or plain text, depending on status.
	 */
	private static final String TABLE_TEMPLATE      =
		"    <tr>\n" +
		"        <td width=300 class=fontmain>%name%</td>\n" +
		"        <td class=fontmain>%status%</td>\n" +
		"        <td>\n" +
		"            <table cellpadding=\"2\">\n" +
		"                <tr>\n" +
		"                    <td class=fontmain nowrap>%golive%</a></td>\n" +
		"                    <td class=fontmain><a href=\"javascript:doDelete('%id%')\">Delete</a></td>\n" +
		"                </tr>\n" +
		"            </table>\n" +
		"        </td>\n" +
		"    </tr>\n" ;

/**
 * Template for one corrupted project's missing-file list; %rows% receives the rows that
 * deriveCourruptedMessage has already built.
 */
private static final String CORRUPTED_TEMPLATE  =
	"<div align=\"center\" class=\"fontmain\">%name%</div>\n<br>\n" +
	"<table cellspacing=0 border=0 cellpadding=\"2\" align=\"center\">\n" +
	"  <tbody> \n" +
	"  <tr>\n" +
	"    <th class=\"colorrow2\">Missing Files</th>\n" +
	"  </tr> \n" + "%rows%" +
	"  </tbody>\n" +
	"</table>\n" ;

	/**
	 * Pairs a manifest with its status and with the missing-file list returned by validate; that
	 * list is null when validation passes.
	 */
	private class ManifestHelper
	{
		DBManifest  manifest;
		int			status;
		String[]    corrupted;

		ManifestHelper(DBManifest manifest)
		{
			this.manifest = manifest;
		}
	}

	public Deploy(MTAdminClient adminServer)
	{
		mtadminClient = adminServer;
	}

	public Deploy()
	{
		mtadminClient = null;
	}

	public Vector getManifests()
	{
	    return manifests;
	}

	/**
	 * Rebuilds the manifest list and the corrupted_ features from scratch, so repeated calls never
	 * pile up duplicates.
	 */
	public void loadFromServer() throws Exception
	{
		IWLOG.println("Deploy.loadFromServer");
		clearFeatures();
	    manifests.clear();
		dbHome = (new JEnvironment()).getEnvironmentVariable("DB_HOME");

		FileNameMaker nameMaker = new FileNameMaker(dbHome);
		nameMaker.appendFileName("deployed_projects");
		String deployDirectory = nameMaker.toString();

		File f = new File(deployDirectory);
		// mkdirs returns false when the directory already exists, so its result is ignored and
		// exists() is what detects a real failure.
		f.mkdirs();

		if (f.exists() == false)
		{
			throw new Exception("Internal error, failed to locate project deployment directory '" +
			                      nameMaker.toString() + "'");
		}

		File[]  entries = f.listFiles();
		// Incremented only for .smf entries, so id stays equal to the manifest's index in the
		// vector even when other files are listed between them.
		int     id      = 0;

		for (int i = 0; i < entries.length; i++)
		{
			String          fn  = entries[i].getName();
			FileNameMaker   nm  = new FileNameMaker(fn);

			// Only entries with the smf extension are read as manifests; any other file in the
			// folder is skipped.
			if (nm.extension().equals("smf") == true)
			{
				DBManifest  manifest    = new DBManifest();

				manifest.readFromFile(entries[i].getAbsolutePath());

				ManifestHelper mfh = new ManifestHelper(manifest);

				FileNameMaker   dbVersion   = new FileNameMaker(dbHome);
				dbVersion.appendFileName(fn);

				String      dbVersionFn = dbVersion.toString();
				// UPDATE when a file with the same name already exists directly in DB_HOME, for
				// example when deployed_projects/foo.smf and DB_HOME/foo.smf both exist; otherwise
				// NEW.
				mfh.status  = NEW;

				if (new File(dbVersionFn).exists() == true)
					mfh.status = UPDATE;

				// A non-null missing-file list overrides NEW or UPDATE. Its HTML message is
				// registered as feature corrupted_<id>, which matches the id that showCorrupted
				// receives in buildDisplay.
				mfh.corrupted = manifest.validate(deployDirectory);

				if (mfh.corrupted != null)
				{
					mfh.status = CORRUPTED;
					addFeature("corrupted_" + id, deriveCourruptedMessage(manifest.getName(), mfh.corrupted));
				}

				manifests.addElement(mfh);
				id ++;
			}
		}
	}

	public String display()
	{
	    return display;
	}

	/**
	 * Builds comma-separated quoted host::port entries, such as "a::8080","b::8081", for embedding
	 * in JavaScript. The separator goes before every entry but the first. Without a client, the
	 * result is an empty string. If the call fails, the text built so far is returned and the
	 * message is kept in errors.
	 */
	public String runningServersJS()
	{
	    if (mtadminClient == null)
	        return "";

	    StringBuffer sb = new StringBuffer();
		try
		{
	        ServerProfile[] runningServers = mtadminClient.getRunningHosts(ServerProfile.MTSERVER);
	        boolean         hasOne = false;

		    for (int i = 0; i < runningServers.length; i++)
		    {
		        if (hasOne == true)
		            sb.append(",");

		        hasOne = true;

		        ServerProfile   server  = runningServers[i];
		        sb.append('"');
		        sb.append(server.getHostName());
		        sb.append("::");
		        sb.append(server.getPort());
		        sb.append('"');
		    }
	    }
	    catch (Exception e)
	    {
        	System.err.println ("INTERNAL ERROR: " + e.getMessage());
        	e.printStackTrace();
	        errors = e.getMessage();
	    }

	    return sb.toString();
	}

    /**
     * Returns false only for a null action. Any other value, including an unknown one, reloads the
     * list and returns true. If the action throws, the reload is skipped, so display keeps its
     * previous rows while errors holds the message.
     */
    public boolean submit(String action) throws IOException
	{
        IWLOG.println("Deploy.execute");
        if(action==null)
        {
            return false;
        }
		try
		{
		    errors = null;

			IWLOG.println("----> action=" + action);

			if (action.equals("deploy") == true)
				doDeploy();
			else if (action.equals("delete") == true)
				doDelete();

			// Reloading after the action is needed because deploy and delete remove staged files,
			// which changes positions and statuses.
			loadFromServer();
			buildDisplay();
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			errors = e.getMessage();
		}
		return true;
	}

	public void initialize() throws IOException
	{
		IWLOG.println("Deploy.initialize");
		try
		{
			errors = null;
			loadFromServer();
			buildDisplay();
		}
		catch (Exception e)
		{
			errors = e.getMessage();
		}
	}

	/**
	 * Row i is written with id i, the same index used by goLive, showCorrupted and doDelete.
	 * Corrupted rows show plain "Go Live" text instead of a link, so they cannot be sent to deploy
	 * from the page, and their status links to the missing-file list instead.
	 */
	private void buildDisplay() throws Exception
	{
		StringWriter    writer = new StringWriter();

		int             len = manifests.size();
		for (int i = 0; i < len; i++)
		{
			FileNameMaker dbfile = new FileNameMaker(dbHome);
			ManifestHelper   mfh = (ManifestHelper) manifests.elementAt(i);
			DBManifest manifest = mfh.manifest;
			String name = manifest.getName();
			FileNameMaker nm = new FileNameMaker(dbHome);
			nm.appendFileName(name + "." + "smf");
			String      fn          = nm.toString();
			File        f           = new File(fn);

			VariableExpand  expand = new VariableExpand();

			expand.addVariable("name", UnicodeHtmlEscape.unicodeToHtmlEscape(manifest.getName()));

			String  goliveString    = "<a href=\"javascript:goLive('" + i + "')\">Go Live</a>";
			String  statusString    = "";

			switch (mfh.status)
			{
			case NEW:
				statusString    = "New";
				break;

			case UPDATE:
				statusString    = "Update";
				break;

			case CORRUPTED:
				goliveString    = "Go Live";
				statusString    = "<a href=\"javascript:showCorrupted('" + i + "')\"><font color=red>Corrupted</font></a>";
				break;
			}

			expand.addVariable("status",    statusString);
			expand.addVariable("golive",    goliveString);
			expand.addVariable("id",        Integer.toString(i));

			expand.expand(TABLE_TEMPLATE, writer);
		}

		display = writer.toString();
	}

	/**
	 * Reloads first, then returns the names of all non-corrupted manifests in directory order.
	 */
	public Vector getManifestFiles() throws Exception
	{
		loadFromServer();
		Vector manifestFiles = new Vector();
		int len = manifests.size();
		for (int i = 0; i < len; i++)
		{
			ManifestHelper mfh = (ManifestHelper) manifests.elementAt(i);
			DBManifest manifest = mfh.manifest;

			if (mfh.status != CORRUPTED)
			{
				manifestFiles.add( manifest.getName());
			}
		}
		return manifestFiles;
	}

	/**
	 * "value" must parse as an integer and be a valid index into the manifests from the last load;
	 * a bad value throws, and submit records the message in errors. clearFiles is given the
	 * staging directory, and the staged .smf is then deleted by its HTML-escaped name plus ".smf".
	 */
	private void doDelete() throws Exception
	{
		IWLOG.println("Deploy.doDelete");
		String  numStr  = (String) getValue("value");
		int     num     = Integer.parseInt(numStr);
		FileNameMaker nm = new FileNameMaker(dbHome);
		nm.appendFileName("deployed_projects");
		String      baseName    = nm.toString();

		IWLOG.println("----> baseName=" + baseName);

		ManifestHelper   mfh     = (ManifestHelper) manifests.elementAt(num);
		DBManifest  manifest    = mfh.manifest;

		manifest.clearFiles(baseName);

		String  name = UnicodeHtmlEscape.unicodeToHtmlEscape(manifest.getName());
		nm = new FileNameMaker(baseName);
		nm.appendFileName( name + "." + "smf");
		File    f = new File(nm.toString());
		f.delete();
	}

	// Deploy a Given Project by name
	public void doDeploy(String projName) throws Exception
	{
		// Reloads so the search sees the current files, skips corrupted entries and deploys the
		// first exact name match. Reaching the end without a match throws, whether the name is
		// absent or belongs only to a corrupted entry.
		loadFromServer();
		Vector manifestFiles = new Vector();
		if(manifests.size() == 0)
		{
			throw new Exception("The given Taxonomy: '" + projName + "' is"
					+ " not available for deployment.");
		}
		for (int i = 0; i < manifests.size(); i++)
		{
			ManifestHelper mfh = (ManifestHelper) manifests.elementAt(i);
			DBManifest manifest = mfh.manifest;

			if (mfh.status == CORRUPTED)
			{
				continue;
			}

			if(manifest.getName().equals(projName))
			{
			    doDeploy(i);  // deploying manifestfile in vector
			    return;
			}
		}
		throw new Exception("The given Taxonomy: '" + projName + "' is not found or coorupted." +
					" Please check the name and try again.");
	}

	/**
	 * Deploys the row the page selected through its "value" parameter; this path requires the
	 * client given to the first constructor.
	 */
	private void doDeploy() throws Exception
	{
		IWLOG.println("Deploy.doDeploy");
		if (mtadminClient == null)
			throw new Exception("INTERNAL ERROR: Object 'Deploy' not initialized.");

		String  numStr  = (String) getValue("value");
		int     num     = Integer.parseInt(numStr);
		doDeploy(num);
	}

	/**
	 * Copies each staged file listed by the manifest into DB_HOME, then the .smf itself, and only
	 * then deletes the staged copies. If a copy throws, the staged files stay in place and the
	 * deploy can be run again. The two manifest lists are read as parallel arrays: full staged
	 * paths and bare names at the same index.
	 */
	private void doDeploy(int manifestPos) throws Exception
	{
		FileNameMaker nm = new FileNameMaker(dbHome);
		nm.appendFileName("deployed_projects");
		String      baseName    = nm.toString();

		IWLOG.println("----> baseName=" + baseName);

		ManifestHelper   mfh     = (ManifestHelper) manifests.elementAt(manifestPos);

		if (mfh.status == CORRUPTED)
			throw new Exception("Cannot deploy corrupted project.");

		ServerProfile[] runningServers = mtadminClient.getRunningHosts(ServerProfile.MTSERVER);

		// Deploy is refused while any MTSERVER host reports itself running.
		if (runningServers.length > 0)
			throw new Exception("MetaTagger servers still running.");

		DBManifest  manifest    = mfh.manifest;

		String[]    fullPathVocab   = manifest.getManifestList(baseName);
		String[]    vocabNames      = manifest.getManifestList();

		for (int i =0; i < fullPathVocab.length; i++)
		{

			String src = fullPathVocab[i];
			FileNameMaker destUtil = new FileNameMaker(dbHome);
			destUtil.appendFileName(vocabNames[i]);
			String destFull = destUtil.toString();
			File destF = new File(destFull);

			// An existing target is renamed with a .bak suffix before copying, so the previous
			// version is kept beside the new one.
			if (destF.exists() == true)
			{
				String newName = destFull + ".bak";
				destF.renameTo(new File(newName));
			}

			FileUtility.copyBinary( src, destFull);
		}

		String  name = UnicodeHtmlEscape.unicodeToHtmlEscape(manifest.getName());
		nm = new FileNameMaker(baseName);
		String fileName = name + "." + "smf" ;
		nm.appendFileName(fileName);
		String src = nm.toString();

		FileNameMaker destUtil = new FileNameMaker(dbHome);
		destUtil.appendFileName(fileName);
		String destFull = destUtil.toString();

		File destF = new File(destFull);

		if (destF.exists() == true)
		{
			String newName = destFull + ".bak";
			destF.renameTo(new File(newName));
		}

		// The manifest is copied into DB_HOME last; its presence there is what makes a later
		// staging of the same project load as UPDATE.
		FileUtility.copyBinary(src, destFull);

		for (int i =0; i < fullPathVocab.length; i++)
		{
		    String src1 = fullPathVocab[i];
			File f = new File(src1);
			f.delete();
		}

		nm = new FileNameMaker(baseName);
		nm.appendFileName( name + "." + "smf");
	    File    f = new File(nm.toString());
	    f.delete();
	}

	/**
	 * Row classes alternate colorrow1, colorrow2, colorrow1 for i = 0, 1, 2. File names and the
	 * project name are HTML-escaped. An expansion failure returns "ERROR: " text instead of
	 * throwing, so one bad message does not abort loadFromServer.
	 */
	private String deriveCourruptedMessage(String name, String[] missingFiles)
	{
		VariableExpand  expand = new VariableExpand();

		StringBuffer    sb = new StringBuffer();

		for (int i = 0; i < missingFiles.length; i++)
		{
			int     row = ((i % 2) + 1);
			sb.append(
			    "<tr><td class=\"colorrow" + row +  "\">" +
			    UnicodeHtmlEscape.unicodeToHtmlEscape(missingFiles[i]) +
			    "</td></tr>\n");
		}

		expand.addVariable("rows", sb.toString());
		expand.addVariable("name", UnicodeHtmlEscape.unicodeToHtmlEscape(name));

		String  result = null;

		try
		{
			result = expand.expandString(CORRUPTED_TEMPLATE);
		}
		catch (Exception e)
		{
			result = "ERROR: " + e.getMessage();
		}

		return result;
	}
}
