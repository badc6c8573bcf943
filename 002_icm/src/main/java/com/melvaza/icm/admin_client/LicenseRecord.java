/*
 * Holds a license's host, domain, key and server type as strings and moves them to and from
 * parse-tree values stored under the same names. Missing values read as empty strings, matching
 * the defaults of the package-private no-arg constructor.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.mtparser.XMLParseTree;

public class LicenseRecord
{
    /**
     * Public constant equal to Integer.MAX_VALUE; nothing in this class reads it.
     */
    public  final static int PERMANENT = Integer.MAX_VALUE;  

    private String host;
    private String domain;
    private String key;
    private String serverType;
    
    LicenseRecord()
    {
    	host = "";
    	domain = "";
    	key = "";
    	serverType = "";
    }

    public LicenseRecord(LicenseRecord src)
    {
        host = src.host;
        domain = src.domain;
        key = src.key;
        serverType = src.serverType;
    }

    public LicenseRecord(XMLParseTree pt)
    {
        fromParseTree(pt);
    }

    public void    fromParseTree (XMLParseTree pt)
    {
        setHost(pt.getStringValue("host", ""));
        setDomain(pt.getStringValue("domain", ""));
        setKey(pt.getStringValue("key", ""));
        setServerType(pt.getStringValue("serverType", ""));
    }

    /**
     * All four values are written every time, including empty strings.
     */
    public void    toParseTree (XMLParseTree pt)
    {
        pt.setValue("host", host);
        pt.setValue("domain", domain);
        pt.setValue("key", key);
        pt.setValue("serverType", serverType);
    }

    public String getHost()
    {
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public String getDomain()
	{
		return domain;
	}

	public void setDomain(String domain)
	{
		this.domain = domain;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public String getServerType()
	{
		return serverType;
	}

	public void setServerType(String serverType)
	{
		this.serverType = serverType;
	}
}
