package com.melvaza.icm.datacapture.message;

import com.melvaza.log100.Logger;
import com.melvaza.log100.LoggerFactory;
import com.melvaza.message100.TApplicationInfo;
import com.melvaza.message100.TFilePublisher;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.serverutils100.utild.UtildClientException;
import com.melvaza.sharedutils100.TUserMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * The base class for sending user interface events to the platform message
 * server for consumption by the custom log utility.
 * 
 * Calls to these methods will write events to disk with a priority.  The filename
 * is determined by the subclass through getFilePath().
 */
public abstract class FileMessagePublisher implements MessagePublisher
{
	private static final Logger LOGGER = LoggerFactory.getLogger(FileMessagePublisher.class.getName());
	private static String LOG_LOCATION_KEY = "iwlogs";

	private TFilePublisher publisher;
	private static final TApplicationInfo appInfo = new TApplicationInfo(256, 0, 1, 0, "IWOV UI Event Publisher version 0.1.0", null);
	private static final String RESOURCE_BUNDLE = "melvaza.ui.teamsite.common";
	/**
	 * The path is built once for the whole class and shared by every subclass. After the first
	 * successful lookup, later calls return it whatever baseFile they pass. A failed lookup leaves
	 * it null, so the next call tries again.
	 */
	private static String filePath = null;
	private boolean initialized = false;

	/**
	 * Opens the event file given by the subclass.
	 */
	protected FileMessagePublisher()
	{
		// This runs the subclass override from the superclass constructor, before the subclass
		// constructor body runs, so an override may use only static data.
		String filePath = getFilePath();
		if (filePath == null)
		{
			// With no path, publisher stays null and initialized stays false, so every later
			// publish call logs an error and drops the message.
			return;
		}

		publisher = TFilePublisher.getPublisher();
		int result = publisher.open(new File(filePath), appInfo);
		if (result != 0){
			LOGGER.error( new TUserMessage( "eventpublisher.open_event_log_failed.error.msg", RESOURCE_BUNDLE, 
					new String[] { Integer.toString(result), filePath }));
		}
		// Only a result of 0 counts as opened. Any other code leaves the publisher unusable for
		// the life of this object.
		initialized = (result == 0);
	}   

	/**
	 * Publishes a string with the given priority setting.
	 * 
	 * @param priority one of the PRIORITY_* static declarations
	 * @param msg String with UTF-8 encoding
	 */
	public void publish(int priority, String msg)
	{
		if(!initialized)
		{
			LOGGER.error(new TUserMessage( "eventpublisher.not_initialized.error.msg", RESOURCE_BUNDLE, 
					new String[] { msg }));
			return;
		}

		byte[] data;
		try 
		{
			data = msg.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			LOGGER.error("Runtime error!  UnsupportedEncodingException thrown" +
			" during publish.  Using server default encoding...");
			// The platform default charset is used here, so the bytes written may not be UTF-8.
			data = msg.getBytes();
		}
		publish(1, priority, data);
	}

	/**
	 * Publishes a string with NONE priority setting.
	 * 
	 * @param msg String with UTF-8 encoding
	 */
	public void publish(String msg)
	{
		publish(PRIORITY_NONE, msg);
	}

	/**
	 * Publishes a message with DEBUG priority setting.
	 * 
	 * @param msg String with UTF-8 encoding
	 */
	public void publishDebug(String msg)
	{
		publish(PRIORITY_DEBUG, msg);
	}

	/**
	 * Publishes a message with INFO priority setting.
	 * 
	 * @param msg String with UTF-8 encoding
	 */
	public void publishInfo(String msg)
	{
		publish(PRIORITY_INFO, msg);
	}

	/**
	 * Publishes a message with WARN priority setting.
	 * 
	 * @param msg String with UTF-8 encoding
	 */
	public void publishWarning(String msg)
	{
		publish(PRIORITY_WARN, msg);
	}

	/**
	 * Callers must check initialized first, because publisher is null when the constructor
	 * returned early.
	 */
	protected void publish(int type, int priority, byte[] data)
	{
		publisher.publish(type, priority, data);
	}

	/**
	 * Closes the event file when this publisher is finalized.
	 *
	 */
	protected void finalize() throws Throwable
	{
		// The flag is cleared after closing, so the file is closed at most once.
		if (initialized)
		{
			publisher.close();
			this.initialized = false;
			LOGGER.debug("UI Event Log closed on finalize()");
		}
	}

	protected abstract String getFilePath();

	protected static String getFilePath(String baseFile)
	{
		if(filePath == null)
		{
			try 
			{
				String logPath = InstalledLocations.getInstance().getIwlogs();

				// The file sits under iwui/iwevents in the iwlogs directory, using the separator
				// for the current platform.
				if ( InstalledLocations.isWindows() )
					filePath = logPath + "\\iwui\\iwevents\\" + baseFile;
				else
					filePath = logPath + "/iwui/iwevents/" + baseFile;
			} 
			catch (UtildClientException ioe) 
			{
				filePath = null;
				LOGGER.error( new TUserMessage( "eventpublisher.log_location_cfg_not_found.error.msg", RESOURCE_BUNDLE, null ));
			}
		}
		return filePath;
	}

} // End class FileMessagePublisher
