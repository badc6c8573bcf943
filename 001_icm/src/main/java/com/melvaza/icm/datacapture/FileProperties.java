package com.melvaza.icm.datacapture;

import com.melvaza.icm.mtparser.Attribute;
import com.melvaza.icm.mtparser.Facet;
import com.melvaza.icm.mtparser.Metadata;
import com.melvaza.icm.mtparser.XMLParseTree;
import com.melvaza.templating.WidgetBean;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The <code>FileProperties</code> class contains
 * all of the state information associated with the
 * collection of properties for a file inside the Asset.
 *
 *@see com.melvaza.templating.WidgetBean
 *@see java.io.Serializable
 */

// FileProperties
public class FileProperties
	implements Serializable
{
// field members
	
	/**
	 * The name of the current file without any path information.
	 */
	String file_name = null;
	/**
	 * The vpath of the file asset that is being scanned.
	 */
	String vpath;
	/**
	 * The list of all attributes and facets that have been identifies for
	 * this file. These can be using as a design element for the user interface.
	 */
	Vector properties;
	/**
	 * The backend data management object that is taking care of
	 * all CMF interactions.
	 */
	BackendAdaptor backStore;
	/**
	 * The list of attributes and facets that are associated with this 
	 * file asset.
	 */
	Hashtable attr_list;
	/**
	 * The list of attributes and facets that need to be removed from
	 * the assets set of attributes and facets. This list is resent
	 * to the remove call that is passed through the backend datastore.
	 */
	Hashtable rem_list;
	/**
	 * This list of tabsections contained by the user interface, which are categorized versions
	 * of the properties from this class.
	 */
	Vector categorized_props;
	/**
	 * The number of items that Asset Portal has find that it knows about.
	 */
	int assetDataCount = 0;
	/**
	 * The number of metadata items that Metatagger knows about.
	 */
	int metataggerDataCount = 0;
	/**
	 * The write privileges for the file on both the user portal
	 * and the backend data store.
	 */
	boolean writeable = true;
	/**
	 * The read privileges for the file on both the user portal
	 * and the backend data store.
	 */
	boolean readable = true;

	/** The baseline EAs that were read from source. */

	Hashtable baseLineEAs = new Hashtable();

// method members


	/**
	 * The constructor of all fileproperties objects, that takes in a session id
	 * from Asset portal, sets up the full_path & backend data store, and prepares the
	 * object for it's first retrieval of data. This constructor connects the
	 * backend data store to the given host and port.
	 *@param path - the path inside the backend data store that points to the asset
	 *@param widgets - the vector of user interface design elements
	 *@param config - the string to load the configuration XML information 
	 *@param session - the session id that has been initalized on Asset Portal
	 *@param canWrite - the privileges that Asset Portal grants to the user for this file
	 *@throws java.lang.Exception - cannot construct the data store because a server cannot be contacted correctly
	 */	
	public FileProperties(String path, String mount, String cgi_mount, Vector widgets,
		String config, String mtHost, int port, String session, boolean canWrite)
		throws Exception
	{
		// the full path is always going to be source
		vpath = path;

		// automatically create the property vector when instantiated
		properties = new Vector();
		// attr_list is left null here and is only filled by getStoredValues or writeToBackStore;
		// until then getCurrentMetadata returns null.
		rem_list = new Hashtable();
		// sent the backend the server name
		backStore = new BackendAdaptor(mtHost, port, mount, cgi_mount);
		// The adaptor must be initialized before setAuthenticator, because authentication goes
		// through backStore.
		backStore.initialize(config);
		
		setAuthenticator(session);
		writeable = canWrite;
		// Readability is read once from the backend after authenticating and is not refreshed
		// later. Write access comes only from the caller's canWrite.
		readable = isReadableCache();
		
		for(int index = 0; index < widgets.size(); index++)
		{
			// Every widgets element must be a NameValuePair holding a WidgetBean, or the casts
			// throw ClassCastException. Each Property is built with the writeable value current at
			// this point.
			NameValuePair tmpPair = (NameValuePair)widgets.get(index);
			properties.add(new Property((WidgetBean)tmpPair.getValue() , null, BackendAdaptor.TS_PREFIX, tmpPair.getName(), writeable));
		}
	}
	
	/**
	 * The constructor of all fileproperties objects, that takes in a session id
	 * from Asset portal, sets up the full_path & backend data store, and prepares the
	 * object for it's first retrieval of data. This constructor is used
	 * when using a local server object.
	 *@param path - the path inside the backend data store that points to the asset
	 *@param widgets - the vector of user interface design elements
	 *@param session - the session id that has been initalized on Asset Portal
	 *@param canWrite - the privileges that Asset Portal grants to the user for this file
	 *@throws java.lang.Exception - cannot construct the data store because a server cannot be contacted correctly
	 */
	public FileProperties(String path, String mount, String cgi_mount, Vector widgets,
		String session, boolean canWrite)
		throws Exception
	{
		// the full path is always going to be source
		vpath = path;

		// automatically create the property vector when instantiated
		properties = new Vector();
		rem_list = new Hashtable();
		// sent the backend the server name
		backStore = new BackendAdaptor(mount, cgi_mount);
		backStore.initialize("");
		
		setAuthenticator(session);
		writeable = canWrite;
		readable = isReadableCache();
		
		for(int index = 0; index < widgets.size(); index++)
		{
			NameValuePair tmpPair = (NameValuePair)widgets.get(index);
			properties.add(new Property((WidgetBean)tmpPair.getValue() , null, BackendAdaptor.TS_PREFIX, tmpPair.getName(), writeable));
		}
	}
	
	/**
	 * The method that allows for dynamically changing the write privileges to the file asset.
	 *
	 *@param val - the new value for the write privileges.
	 */
	public void setWriteable(boolean val)
	{
		// This only changes the flag the mutating methods check; Properties built in the
		// constructor keep the value they were given.
		writeable = val;
	}

	/**
	 * The method that retrieves all of the information from the repository and populates all of the design
	 * widgets with the default values, so that the user can view it and save it on the Asset Portal.
	 *@param path - the vpath to the file inside the repository
	 *@throws java.lang.Exception - unable to take the supplied information and then populate the design widgets.
	 */
	public void getStoredValues(String path)
		throws Exception
	{
		boolean taken;
	
		// load the stored containers from the backend
		attr_list = backStore.getContainerList(path, properties);
		// remember every stored container as the baseline
		Enumeration eaName_list = attr_list.keys();
		String eaName;
		// The baseline holds the same DataContainer references as attr_list, not copies. It is
		// never cleared, so keys from an earlier call stay unless a later load overwrites them.
		while ( eaName_list.hasMoreElements() )
		{
			eaName = (String)eaName_list.nextElement();
			baseLineEAs.put(eaName, attr_list.get(eaName));
		}

		Enumeration eaList = attr_list.elements();
		while( eaList.hasMoreElements() )
		{
			// Each container goes to the first property, in properties order, that accepts it. A
			// container no property takes stays in attr_list without a widget.
			taken = false; // reset between loops

			// get the next value in the vector
			DataContainer ea = (DataContainer)eaList.nextElement();

			for( int index = 0; index < properties.size(); index++ )
			{
				Property tmp = (Property)properties.elementAt(index);

				// try to set the value for the ea to this property
				taken = tmp.set(ea);
								
				// stop once a property has taken the value
				if(taken == true)
				{
					break;
				}
			}
		}
	} // end getStoredValues method
	
	/**
	 * The helper method that checks the authentication of the supplied session id,
	 * on the backend data store & server.
	 *@param session - the session id that was initialized by Asset Portal
	 *@throws java.lang.Exception - the session id is invalid
	 */
	private void setAuthenticator(String session)
		throws Exception
	{
		// authenticate the user to the server
		backStore.authenticate(session);
	}
	
	public BackendAdaptor getAdaptor()
	{
		return backStore;
	}
	
	/**
	 * The method that is called to retrieve all of the properties
	 * that have been grouped according to their categories, decided on by the administrator.
	 * All of the properties that are not represented are then grouped in the first tab.
	 *@param tabs - the vector of tabs that are already built for this file
	 *@return the vector of non-empty tab sections for this file
	 */
	public Vector getCategorizedProps(Vector tabs, String defaultSecName)
	{
		// The result is built only on the first call. Later calls ignore tabs and defaultSecName
		// and return the cached vector.
		if(categorized_props == null)
		{
			// The caller's tabs vector is used directly, so the unclaimed section is inserted into
			// the caller's own vector.
			categorized_props = tabs;
			
			TabSection unclaimedSection = new TabSection(defaultSecName);

			for(Enumeration list = properties.elements(); list.hasMoreElements(); )
			{
				boolean added = false;
				
				Property tmp = (Property)list.nextElement();
				
				for(int index = 0; index < categorized_props.size(); index++)
				{
					TabSection tab = (TabSection)categorized_props.elementAt(index);
					
					// A property goes to the first tab that accepts it and is never placed in more
					// than one tab.
					if(tab.addProperty(tmp, false))
					{
						// once the property is claimed it's done
						added = true;
						break;
					}
				}
				
				// if the property was not claimed insert inside the claim first tab
				if(!added)
				{
					unclaimedSection.addProperty(tmp, true);
				}
			}
			
			// if the section is not empty add at the top
			if(unclaimedSection.getProps().size() > 0)
				categorized_props.insertElementAt(unclaimedSection, 0);

			// Tabs that claimed nothing are dropped. The result keeps the unclaimed section first,
			// then the remaining tabs in their given order.
			Vector tmpVector = new Vector();
			for(int index = 0; index < categorized_props.size(); index++)
			{
				TabSection tmp = (TabSection)categorized_props.elementAt(index);

				if((tmp.getProps() != null) && tmp.getProps().size() > 0)
				{
					tmpVector.add(tmp);
				}
			}

			categorized_props = tmpVector;
		}
		return categorized_props;
	}// end categorizedProps method
	
	/**
	 * The method that extracts all of the metadata from the metatagger engine for
	 * the file asset and overwrites the attribute values for the given properties.
	 *@return boolean value stating that the properties have all been refreshed
	 */
	public boolean resuggestAllMD() throws Exception
	{
		if (!writeable)
			return false;

		Vector list       = getAllMTProps();
		int    listsz     = list.size();
		Property tmp;

		boolean overwrite = false;

		// Only the first property is resuggested with overwrite set to true. Each property makes
		// its own full suggestion call to the backend. The method returns true even when the list
		// is empty or single calls return false.
		for (int i = 0; i < listsz; i++)
		{
			tmp = (Property) list.elementAt(i);
			if (i==0) {
				overwrite = true;
				resuggestFullMD(tmp.hashCode(), overwrite);
			}
			else {
				overwrite = false;
				resuggestFullMD(tmp.hashCode(), overwrite);
			}
		}

		return true;
	}// end resuggestAllMD method

	/**
	 * The method that returns all of the attributes and facet properties
	 * for use with resuggestion.
	 *@return the vector of properties 
	 */
	public Vector getAllMTProps()
	{
		Vector mtProps = new Vector();

		for (int i = 0; i < properties.size(); i++)
		{
			Property tmp = (Property)properties.elementAt(i);

			// get all MT props in this one (if any).
			tmp.collectMTProps(mtProps);
		}		
		
		return mtProps;
	} // end getAllMTProps

	/**
	 * The method that extracts all of the metadata from the metatagger engine for
	 * the file asset and overwrites the value of the given property.
	 *@param hashCode for the property
	 *@return boolean value stating that the property has been refreshed
	 */
	public boolean resuggestFullMD(int hashCode, boolean overwrite) throws Exception
	{
		if (!writeable)
			return false;
	
		// An unwritable asset, an unknown hash or an unknown file extension returns false before
		// any suggestion is requested.
		Property tmp = getPropByHash(hashCode);
		if (tmp == null)
			return false;
		
		boolean knownFile = backStore.knownFileExt(vpath);
		if (knownFile == false)
			return false;
		
		String full_path = vpath;
        	// The current metadata may be null when attr_list is unset or holds nothing usable.
        	Metadata data = backStore.getFullSuggestion(full_path, getCurrentMetadata(), overwrite);

		DataContainer dc = tmp.getDataContainer();
		
		if ((dc == null) || (dc.getName() == null))
			return false;
		
		// The first TS_PREFIX.length() characters are removed without checking that they match the
		// prefix. For example, a four-character prefix followed by "Title" leaves "Title". A name
		// shorter than the prefix becomes empty.
		StringBuffer realNameBuf = new StringBuffer(dc.getName());
		realNameBuf.delete(0, BackendAdaptor.TS_PREFIX.length());

		String realName = realNameBuf.toString();
		
		// Any type other than attr_ea_type is treated as a facet.
		if (dc.getType() == DataContainer.attr_ea_type)
		{
			Attribute attr = data.getAttribute(realName);
			if (attr != null)
				dc.setValue(attr.getValue());		
		}
		else
		{
			Facet fct = data.getFacet(realName);

			if (fct != null)
				dc.setFacet( new Facet(fct) );
		}
		
		// True means a suggestion was requested, even if it had no value for this name.
		return true;
	} // end resuggestFullMD method
	
	
	public void lockFile() throws Exception
	{
		backStore.acquireLock(vpath);
	}


	/**
	 * The method that asks the metatagger engine for a suggestion for a single
	 * property of the file asset and overwrites the value of that property.
	 *@param hashCode for the property
	 *@return boolean value stating that the property has been refreshed
	 */
	public boolean resuggestMD(int hashCode) throws Exception
	{
		if (!writeable)
			return false;
	
		Property tmp = getPropByHash(hashCode);
		if (tmp == null)
			return false;
		
		boolean knownFile = backStore.knownFileExt(vpath);
		if (knownFile == false)
			return false;
		
		String full_path = vpath;

		// Unlike resuggestFullMD, only the one stripped name is sent to the backend for
		// suggestion.
		DataContainer dc = tmp.getDataContainer();
		
		StringBuffer realNameBuf = new StringBuffer(dc.getName());
		realNameBuf.delete(0, BackendAdaptor.TS_PREFIX.length());

		String realName = realNameBuf.toString();
		
        	Metadata data = backStore.getSuggestion(full_path, realName, getCurrentMetadata());

		if (dc.getType() == DataContainer.attr_ea_type)
		{
			Attribute attr = data.getAttribute(realName);
			if (attr != null)
				dc.setValue(attr.getValue());		
		}
		else
		{
			Facet fct = data.getFacet(realName);

			if (fct != null)
				dc.setFacet( new Facet(fct) );
		}
		
		return true;
	} // end resuggestMD method
	
	/**
	 * The method that returns the list of properties in this file that came from the 
	 * metadate engine.
	 *@return the metadata property vector that has been suggested by the metadata engine
	 */
	public Vector getMetataggerMetadata()
	{
		// This returns a new Vector, so changes to it do not touch properties, but the Property
		// elements are shared. subList throws if assetDataCount exceeds the property count.
		return new Vector(properties.subList(assetDataCount, properties.size()));
	}
	
	/**
	 * The method that returns the file name of this file from the vpath.
	 *@return the name of the file without any paths in the current vpath
	 */
	public String getFileName()
	{
		String vp;
		// The name is cached on the first call. If the path has any backslash, only backslashes
		// are used to split it. For example, "/docs/report.pdf" gives "report.pdf", and a path
		// with no separator is returned whole, since lastIndexOf gives -1 and -1 + 1 = 0.
		if( file_name == null )
		{
			vp= vpath;

			// cut off file name info
			if(vp.indexOf("\\") >= 0)
				file_name = vp.substring(vp.lastIndexOf("\\") + 1, vp.length());
			else
				file_name = vp.substring(vp.lastIndexOf("/") + 1, vp.length());
				
			return file_name;
		}
		else
		{
			return file_name;
		}

	}// end getFileName method

	/**
	 * The method that finds the properties with the given name (specified by the administrator's properties string)
	 * and adds this replicant to the vector of replicants for this property.
	 *@param name - the string that describes this property as specified by the administrator using the properties string
	 *@return the boolean statement that the replicant was added to the correct facet property
	 */
	public boolean addReplicant(String name)
	{
		if (!writeable)
			return false;
	
		boolean result = false;

		// The first property that accepts the name stops the search. The method returns false when
		// no property accepts it.
		for (Enumeration list = properties.elements(); list.hasMoreElements(); )
		{
			Property tmp = (Property)list.nextElement();
			
			// add this into the vector
			result = tmp.addReplicantFor(name);
			
			if (result == true)
			{
				return result;
			}
		}
		
		return result;
	}// end addReplicant method

	/**
	 * The method that finds the properties with the given name (specified by the administrator's properties string)
	 * and removes this replicant from the vector of replicants for this property.
	 *@param name - the string that describes this property as specified by the administrator using the properties string
	 *@return the boolean statement that the replicant was removed from the facet property 
	 */
	public boolean removeReplicant(String name)
		throws Exception
	{
		if (!writeable)
			return false;

		boolean result = false;

		for(Enumeration list = properties.elements(); list.hasMoreElements(); )
		{
			Property tmp = (Property)list.nextElement();
			
			// try to remove first then remove it from the vector
			result = tmp.removeReplicantFor(name, rem_list);
			
			if (result == true)
			{
				return result;
			}
		}
		
		return result;
	}// end removeReplicant method

	/**
	 * The method that finds the properties with the given hash (generated by the Property object instantiating it.)
	 * and adds this replicant to the vector of replicants for this property. 
	 *@param hash - the hash code that describes this property in order to be identified
	 *@return the boolean statement that the replicant was added to the correct facet property
	 */
	public boolean addReplicant(int hash)
	{
		if (!writeable)
			return false;
	
		boolean result = false;

		for(Enumeration list = properties.elements(); list.hasMoreElements(); )
		{
			Property tmp = (Property)list.nextElement();
			
			// add this into the vector
			result = tmp.addReplicantFor(hash);
			
			if (result == true)
			{
				return result;
			}
		}
		
		return result;
	} // end addReplicant with hash method

	/**
	 * The method that finds the properties with the given hash (generated by the Property object instantiating it.)
	 * and removes this replicant from the vector of replicants for this property. 
	 *@param hash - the hash code that describes this property in order to be identified
	 *@return the boolean statement that the replicant was removed from the facet property 
	 */
	public boolean removeReplicant(int hash) throws Exception
	{
		if (!writeable)
			return false;

		boolean result = false;

		for(Enumeration list = properties.elements(); list.hasMoreElements(); )
		{
			Property tmp = (Property)list.nextElement();
			
			// try to remove first then remove it from the vector
			result = tmp.removeReplicantFor(hash ,rem_list);
			
			if (result == true)
			{
				return result;
			}
		}
		
		return result;
	} // end removeReplicant with hash method
	
	/**
	 * This method uses the given has and returns the property that matches the given hash code.
	 *@param hash - the hash code used to identify the given property
	 *@return the result property from a find
	 *@return null if unable to find the property
	 */
	public Property getPropByHash(int hash)
	{
		for(Enumeration list = properties.elements(); list.hasMoreElements(); )
		{
			Property tmp = (Property)list.nextElement();
			
			// Properties are searched in order, and the first match from findPropbyHash is
			// returned.
			Property result = tmp.findPropbyHash(hash);
			
			if( result != null )
			{
				return result;
			}
		}
		return null;
	}
	
		/**
	 * This method uses the taken in name and returns the property that matches the given name.
	 *@param name - the name used to identify the given property
	 *@return the result property from a find
	 *@return null if unable to find the property
	 */
	public Property getPropbyName(String name)
	{
		for(Enumeration list = properties.elements(); list.hasMoreElements(); )
		{
			Property tmp = (Property)list.nextElement();
			
			Property result = tmp.findPropbyName(name);
			
			if( result != null )
			{
				return result;
			}
		}
		return null;
	}
	
	/**
	 * The method that is used to set the value for a property by giving the name
	 * to the method.
	 *@param prop_name - the name of the property that has been identified by the user interface to uniquely label it.
	 *@param value - the value that the property will be set to
	 *@return the true statement stating that the supplied name is going to be used to identify this property
	 */
	public boolean setValueForProperty(String prop_name, String value)
	{
		if (!writeable)
			return false;

		Property target = null;
		
		// get the property according to name
		target = getPropbyName(prop_name);
		// check if the property is not null
		if( target == null )
		{
			return false;
		}
		
		// set the value for said property
		target.setValue(value);
		
		return true;
	}

	/**
	 * This method is used to set the value for a property identified by a hash. 
	 *@param hashcode - the has code generated by the Property object that uniquely identifies each property
	 *@param value - the value that will be set to the found property
	 *@return the true statement that the value has been set to the property
	 *@return the false statement that the supplied value could not be set to a property
	 */
	public boolean setValueForProperty( int hashcode, String value )
	{
		if (!writeable)
			return false;

		Property target = null;
		
		// get the property according to hash
		target = getPropByHash( hashcode );
		// check if the property is not null
		if( target == null )
		{
			return false;
		}

		// set the value for said property
		target.setValue( value );

		return true;
	}

	/**
	 * This method tells Asset Portal to save every property that is contained in this fileProperties object.
	 *@return the true statement that all of the properties were able to save
	 *@return the false statement that not all of the properties were not save able
	 */
	public boolean saveAll()
	{
		if (!writeable)
			return false;

		// tell all of the properties to save or reset accordingly
		if( properties != null )
		{
			for(int index = 0; index < properties.size(); index++ )
			{
				Property tmp = (Property)properties.elementAt(index);
				// The loop stops at the first failing property; properties before it have already
				// run saveAll.
				if(!tmp.saveAll(attr_list))
					return false;
			}
		}

		return true;
	}

	/**
	 * This method tells Asset Portal to save the property at the given index.
	 *@param index - the index of the property in the property vector
	 *@return the true statement that the property was able to save
	 *@return the false statement that the property was not save able
	 */
	public boolean saveProp(int index)
	{
		if (!writeable)
			return false;

		// tell the property to save or reset accordingly
		if( properties != null )
		{
			// An index outside the vector throws ArrayIndexOutOfBoundsException from elementAt.
			Property tmp = (Property)properties.elementAt(index);
			return tmp.saveAll(attr_list);
		}

		return true;
	}


	/**
	 * This method tells Asset Portal to determine whether each property is going to be able to be save
	 * into the users's source repository.
	 *@return the true statement that all of the properties were able to save
	 *@return the false statement that not all of the properties were not save able
	 */
	public boolean isSubmissiable()
	{
		// tell all of the properties to save or reset accordingly
		if( properties != null )
		{
			for(int index = 0; index < properties.size(); index++ )
			{
				// This check runs the same Property.saveAll(attr_list) pass that saveAll runs.
				Property tmp = (Property)properties.elementAt(index);

				if(!tmp.saveAll(attr_list))
				{
					return false;
				}
			}
		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * This method tells Asset Portal to determine whether each property is going to be able to be save
	 * into the users's source repository. Based on the supplied index
	 *@return the true statement that all of the properties were able to save
	 *@return the false statement that not all of the properties were not save able
	 */
	public boolean isPropSubmissiable(int index)
	{
		// tell all of the properties to save or reset accordingly
		if( properties != null )
		{
			Property tmp = (Property)properties.elementAt(index);
			if( tmp == null )
			{
				return false;
			}
			else
			{
				return tmp.saveAll(attr_list);
			}
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * This private method makes sure that the properties are writeable
	 */
	private boolean isWriteableCache()
		throws Exception
	{
		return( backStore.canWrite(vpath));
	}
	
	/**
	 * This private method makes sure that the properties are readable
	 */
	private boolean isReadableCache()
		throws Exception
	{
		return(backStore.canRead(vpath));
	}
	
	/**
	 * The method that checks to see if the properties are writeable
	 */
	public boolean isWriteable()
	{
		return writeable;
	}

	/**
	 * The method that checks to see if the properties are readable
	 */
	public boolean isReadable()
	{
		return readable;
	}

	public void writeToBackStore()
		throws Exception
	{
		if (!writeable)
			return;

		// attr_list is rebuilt from the pending removals only, replacing the loaded list. Because
		// they are put first, anything the properties then put under the same key replaces them.
		attr_list = new Hashtable();

		attr_list.putAll(rem_list);

        	if( ((backStore != null) && (attr_list != null) && isSubmissiable()) )
	        {
			saveAll();
			// The baseline from getStoredValues is sent together with the new list.
			backStore.setContainerList(vpath, attr_list, baseLineEAs);
	        }
		
		// reset the remove list for ever set operation
		rem_list = new Hashtable();
	}

	public Hashtable getBaseLineEAs() {
		// This returns the live table, not a copy.
		return baseLineEAs;
	}
	
	public void setBaseLineEAs(Hashtable baseLineEAs) {
		this.baseLineEAs = baseLineEAs;
	}

	public Vector getProperties()
	{
		// This returns the live vector; callers that change it change this object's properties.
		return properties;
	}

	public int getNumOfProps()
	{
		return properties.size();
	}
	
	/**
	 * The method that checks to see if metadata doesnot exist for the file asset
	 */
	public boolean isMDNew()
		throws Exception
	{
		if (backStore.isMDEmpty(vpath))
			return true;
		else
			return false;
	}
	
	private XMLParseTree getCurrentMetadata()
	{
       		// Null containers, containers flagged for deletion and empty facets are skipped, and a
       		// null attribute value is sent as an empty string. The method returns null rather than
       		// an empty tree when nothing qualifies.
       		if (attr_list != null)
	       	 {
			Metadata retMetadata = new Metadata();
			DataContainer dc;

			Enumeration vals = attr_list.elements();
			
			while( vals != null && vals.hasMoreElements())
			{
				dc = (DataContainer)vals.nextElement();
			
				if(dc == null)
					continue;
			
				if( dc.getType() == DataContainer.attr_ea_type
						&& dc.getDeleteFlag() == false )
				{
					String value = dc.getValue();
					if(value == null)
						value = "";
					retMetadata.addAttribute(backStore.stripExtAttrPrefix(dc.getName()), value);
				} 
				else if( dc.getType() == DataContainer.facet_ea_type
						&& dc.getDeleteFlag() == false )
				{
					Facet tmpFacet = dc.getFacet();
					if( (tmpFacet == null) || (tmpFacet.isEmpty()) )
						continue;
					retMetadata.addFacet( tmpFacet );
				}
			}
		
			if (retMetadata.isEmpty())
				return null;
		
			XMLParseTree mdPT = new XMLParseTree();
			retMetadata.toParseTree(mdPT);	
			
			return mdPT;
		}
		else
			return null;
	}// end getCurrentMetadata method 
	
// streaming methods	
	private void writeObject(ObjectOutputStream out) throws IOException {}
	/**
	 * Nothing is written or read, and no constructor of this class runs on deserialization. A
	 * deserialized object therefore has every field at its Java default: null references, zero
	 * counts and both flags false.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {}

}// end FileProperties object
