package com.melvaza.icm.datacapture.message;

import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.sharedutils100.codec.URLUTF8Codec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The singleton class for sending user interface events to the platform message
 * server for consumption by the custom log utility
 */
public class MdssMessagePublisher extends FileMessagePublisher
{
	public static final String TIMESTAMP_ATTR = "timestamp";
	public static final String USER_ATTR = "user";
	public static final String ROLE_ATTR = "role";
	public static final String NAME_ATTR = "name";
	public static final String AREA_ATTR = "area";
	public static final String PATH_ATTR = "path";
	public static final String DESTINATION_ATTR = "Destination";
	/**
	 * This value is already percent-encoded, so it is appended without encoding again.
	 */
	public static final String DESTINATION_VALUE = "TeamSite%5FUser";
	
	public static final String EVENT_FILE = "TeamSiteClientEvents";
	
	private static MdssMessagePublisher instance = null;
	
	/**
	 * 
	 * @return Singleton MdssMessagePublisher used for publishing FileSystem events
	 * to a file on disk.
	 * @see MdssMessagePublisher
	 */
	public static synchronized MdssMessagePublisher getInstance()
	{
		// The first call opens the event file. If opening fails, that uninitialized instance is
		// kept for the rest of the process.
		if(instance == null)
		{
			instance = new MdssMessagePublisher();
		}
		return instance;
	}
	
	protected MdssMessagePublisher()
	{
	}
	
	/**
	 * Publish a filesystem event to a file loaded by MDSS
	 * @param eventName action performed i.e. Create
	 * @param user user performing the action
	 * @param role in which action is done "admin", "source", etc...
	 * @param vpath VPath object of path i.e. workarea/user/samples/path
	 * @param eventArgs extra info i.e. cssdk api call arguments e.g. name=samplefile.doc e.g. workflow=none
	 */
	public void publishFileSystemEvent( String eventName, String user, String role, CSVPath vpath, Map eventArgs)
	{
		// Builds a query-string record, for example
		// "timestamp=1700000000000&user=jdoe&role=admin&name=Create&area=...&path=/dir%2Ffile&Destination=TeamSite%5FUser".
		// The vpath argument must not be null.
		StringBuffer buffer = new StringBuffer();
		buffer.append( TIMESTAMP_ATTR + "=" + String.valueOf( System.currentTimeMillis()));
		buffer.append( "&" + USER_ATTR + "=" + URLUTF8Codec.encodeString( user));
		buffer.append( "&" + ROLE_ATTR + "=" + URLUTF8Codec.encodeString( role));
		buffer.append( "&" + NAME_ATTR + "=" + URLUTF8Codec.encodeString( eventName));
		buffer.append( "&" + AREA_ATTR + "=" + URLUTF8Codec.encodeString( vpath.getPathNoServer().getArea().toString()));
		// The leading slash is added outside the encoder, so it stays literal while slashes inside
		// the path are encoded.
		buffer.append( "&" + PATH_ATTR + "=/" + URLUTF8Codec.encodeString( vpath.getAreaRelativePath().toString()));
		buffer.append( "&" + DESTINATION_ATTR + "=" + DESTINATION_VALUE);
		
		if (eventArgs != null)
		{
			for (Iterator iter = eventArgs.keySet().iterator(); iter.hasNext();)
			{
				String key = (String) iter.next();
				String value = (String) eventArgs.get(key);
				
				// Keys are appended without encoding, and every value must be a String. Pairs come
				// out in the map's iteration order, which a HashMap does not fix.
				buffer.append("&" + key + "=" + URLUTF8Codec.encodeString(value));
			}
		}
		
		publish( buffer.toString() );
	}
	
	/**
	 * Publish a filesystem event to a file loaded by MDSS
	 * @param eventName i.e. Create, Modify, Delete
	 * @param user user performing the action
	 * @param role in which action is done "admin", "source", etc...
	 * @param vpath VPath object of path i.e. workarea/samples/path
	 */	
	public void publishFileSystemEvent( String eventName, String user, String role, CSVPath vpath)
	{
		publishFileSystemEvent(eventName, user, role, vpath, (Map)null);
	}
	
	/**
	 * Publish a filesystem event to a file loaded by MDSS
	 * @param eventName i.e. Create, Modify, Delete
	 * @param user user performing the action
	 * @param role in which action is done "admin", "source", etc...
	 * @param vpath VPath object of path i.e. workarea/samples/path
	 * @param args key/value pairs of extra info e.g. {"name", "samplefile.doc"}
	 */
	public void publishFileSystemEvent(String eventName, String user, String role, CSVPath vpath, String[][] args)
	{
		if (args == null)
		{
			publishFileSystemEvent(eventName, user, role, vpath);
			return;
		}
		
		// Each row needs at least two elements, and anything after the second is ignored. If a key
		// repeats, the last row wins.
		Map argMap = new HashMap();
		
		for (int i = 0; i < args.length; ++i)
		{
			String[] arg = args[i];
			
			String key = arg[0];
			String value = arg[1];
			
			argMap.put(key, value);
		}
		
		publishFileSystemEvent(eventName, user, role, vpath, argMap);
	}
	
	/**
	 * Uses only a static constant, because it is called from the superclass constructor.
	 */
	protected String getFilePath()
	{
		return FileMessagePublisher.getFilePath(EVENT_FILE);
	}
	
} // End class MdssMessagePublisher
