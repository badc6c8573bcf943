/*
 * Holds an administrator's credentials as an MTAuthenticate together with an int bit mask of
 * permissions, and moves both to and from an XMLParseTree, with the credentials in a nested
 * "authenticate" subtree and the mask as an integer "permissions" value. The permission methods
 * treat the mask as bit flags: they set bits with OR, clear them with AND-NOT and test them with
 * AND.
 */
package com.melvaza.icm.admin_client;

import com.melvaza.icm.metadatamgr.MTAuthenticate;
import com.melvaza.icm.mtparser.XMLParseTree;

import java.io.PrintStream;

public class AdminRecord
{
    // Constructors

    public AdminRecord()
    {
        authenticate = new MTAuthenticate();
    }

    public AdminRecord(String userName, String pwd)
    {
        authenticate = new MTAuthenticate(userName, pwd.toCharArray());
    }

    public AdminRecord(AdminRecord aClone)
    {
        authenticate = new MTAuthenticate(aClone.authenticate);
        permissions = aClone.permissions;
    }

    /**
     * The credentials object is created first because fromParseTree fills it only when an
     * "authenticate" subtree is present.
     */
    public AdminRecord(XMLParseTree parseTree)
    {
        authenticate = new MTAuthenticate();
        fromParseTree(parseTree);
    }

    // generic parse tree interface
    public void fromParseTree(XMLParseTree parseTree)
    {
        XMLParseTree authenticateParseTree = parseTree.getValue("authenticate");
        // When the subtree is absent, the existing credentials are left unchanged.
        if(authenticateParseTree != null)
            authenticate.fromParseTree(authenticateParseTree);

        // A missing "permissions" value gives 0, which grants nothing.
        permissions = parseTree.getIntValue("permissions", 0);
    }

    public void toParseTree(XMLParseTree parseTree)
    {
        XMLParseTree authParseTree = parseTree.newParseTree("authenticate");
        authenticate.toParseTree(authParseTree);

        parseTree.setIntValue("permissions", permissions);
    }

    public boolean isAllowed(int perm)
    {
        // True if any bit of perm is set; for example, with permissions 0x02 and perm 0x03 the
        // result is true.
        return (permissions & perm) != 0;
    }

    public void addPermission(int perm)
    {
        permissions |= perm;
    }

    public void removePermission(int perm)
    {
        // Clears only the given bits; for example, 0x03 with perm 0x01 becomes 0x02.
        permissions &= ~perm;
    }

    public void clearPermissions()
    {
        permissions = 0;
    }

// class accessors

    public String getName()
    {
        return authenticate.getName();
    }

    public void setAuthenticate(MTAuthenticate auth) 
    {
		// Stores the given object itself, so a later assign writes into the caller's instance.
		this.authenticate = auth;
	}

	public MTAuthenticate getAuthenticate() 
	{
		return authenticate;
	}

	public void assign(AdminRecord src)
	{
		// Copies into the current credentials object instead of sharing src's reference.
		authenticate.assign(src.authenticate);
		permissions = src.permissions;
	}

	public void prettyPrint(String indent, PrintStream os)
	{
		os.println(indent + "AdminRecord:");

		os.println(indent + "   permissions: " + Integer.toHexString(permissions));
		os.println(indent + "   authenticate: " + authenticate);
	}

	private MTAuthenticate  authenticate;
	private int             permissions;

	// permissions masks
	public static final int         ADMIN = 0x01;
	// permissions masks
	public static final int         PASSWORD = 0x01;
	public static final int         PERMISSIONS = 0x02;

	public int getPermissions() 
	{
		return permissions;
	}

	public String toString()
	{
		return  "(AdminRecord " +
		        authenticate.getName() + "," +
		        authenticate.getValue() + "0x" +
		        "+" + Integer.toHexString(permissions) + ")";
	}
}
