package com.melvaza.icm.metadatamgr;

import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.icm.utils.FileNameMaker;
import com.melvaza.icm.utils.JEnvironment;

import java.io.File;

/**
 *  A class used to manage locks between different users. A lock is kept
 *  as a file in the lock home directory.
 */
public class UserLock {

	private int id = hashCode();
	private int pid;
	private boolean persistent;

	private String name;
	private String userName;
	private String fileName;

	private boolean aquired;

	private XMLParseTree trans;

	/**
	 *  Basic constructor, given the name of the lock, and the user holding it.
	 *
	 * @param n The name of this lock.
	 * @param un The name of the user this is locking against.
	 * @param lHome The directory holding the lock file; DB_HOME or the
	 *      current directory when null.
	 */
	public UserLock(String n, String un, String lHome) {
		name = n;
		userName = un;
		String lockHome = lHome;
		if (lockHome == null) {
			try {
				lockHome = new JEnvironment().getEnvironmentVariable("DB_HOME");
			}
			catch (Exception e) {
			}
		}
		if (lockHome == null) {
			lockHome = ".";
		}
		FileNameMaker temp = new FileNameMaker(lockHome);
		temp.appendFileName(name + "");
		fileName = temp.toString();
	}

	/**
	 *  Basic constructor, given the name of the lock, and the user holding it.
	 *
	 * @param n The name of this lock.
	 * @param un The name of the user this is locking against.
	 */

	public UserLock(String n, String un) {
		this(n, un, null);
	}

	/**
	 *  This frees a lock that is aquired.
	 */

	public void release() {
		if (!aquired) {
			return;
		}
		File util = new File(fileName);
		util.delete();
		aquired = false;
	}

	/**
	 *  Tries to aquire this lock.
	 *
	 * @return whether the lock is aquired or not.
	 */

	public boolean aquire() {
		if (aquired) {
			return true;
		}

		File fileNameUtil = new File(fileName);
		if (!fileNameUtil.exists()) {
			save();
		}

		trans = new XMLParseTree();
		try {
			trans.open(fileName);
		}
		catch (Exception e) {
			return false;
		}
		int tPid = trans.getIntValue("pid", 0), tId = trans.getIntValue("id", 0);
		if (id == tId && tPid == pid) {
			completeAquisition();
			return true;
		}

		if (persistent || tId != id) {
			setUserName(trans.getStringValue("user-name", ""));
			return false;
		}
		save();
		trans = new XMLParseTree();
		try {
			trans.open(fileName);
		}
		catch (Exception e) {
			return false;
		}
		tPid = trans.getIntValue("pid", 0);
		tId = trans.getIntValue("id", 0);
		if (tPid != pid || tId != id) {
			setUserName(trans.getStringValue("user-name", ""));
			return false;
		}
		completeAquisition();
		return true;
	}

	/**
	 *  Sets the this lock's username.
	 *
	 * @param un The username of this lock.
	 */

	public void setUserName(String un) {
		userName = un;
	}

	/**
	 *  Returns this lock's username.
	 *
	 * @return The User assoicated with this lock.
	 */

	public String getUserName() {
		return userName;
	}

	/**
	 *  Sets the name of this lock.
	 *
	 * @param n the name for this lock.
	 */

	public void setName(String n) {
		name = n;
	}

	/**
	 *  Retrieves the name of this lock.
	 *
	 * @return The name of this lock.
	 */

	public String getName() {
		return name;
	}

	/**
	 *  Populates this lock with what is in the supplied tree (mostly name
	 *  and username).
	 *
	 * @param src XML datagram for this lock.
	 */

	public void fromParseTree(XMLParseTree src) {
		id = src.getIntValue("id", 0);
		pid = src.getIntValue("pid", 0);
		persistent = src.getBooleanValue("persistent", false);
		setName(src.getStringValue("name", ""));
		setUserName(src.getStringValue("user-name", ""));
	}

	/**
	 *  Publishes this lock to the supplied XMLParseTree dest.
	 *
	 * @param dest where to publish this lock to.
	 */

	public void toParseTree(XMLParseTree dest) {
		dest.setIntValue("id", id);
		dest.setIntValue("pid", pid);
		dest.setBooleanValue("persistent", persistent);
		dest.setValue("name", name);
		dest.setValue("user-name", userName);
	}

	/**
	 *  Writes out this lock - pretty simple, just a simple throw the info to
	 *  disk.
	 */

	private void save() {
		try {
			File f = new File(fileName);
			f.getParentFile().mkdirs();
			f.createNewFile();
			f.deleteOnExit();
			XMLParseTree temp = new XMLParseTree();
			temp.setKeyword("lock");
			toParseTree(temp);
			temp.save(fileName);
		}
		catch (Exception e) {
		}
	}

	/**
	 *  Regular finalize call; frees the lock.
	 */
	protected void finalize() {
		release();
	}

	/**
	 *  Marks this lock as aquired.
	 */

	private void completeAquisition() {
		aquired = true;
	}

}
