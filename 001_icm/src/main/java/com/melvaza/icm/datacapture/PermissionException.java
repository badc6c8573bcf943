package com.melvaza.icm.datacapture;

/**
 * The PermissionException class extends the pre-existing Exception
 * object used to avoid catching the ambiguous general command
 * and to determine when permissions are denied on the file.
 *
 * @see java.lang.Exception
 */
// PermissionException class
public class PermissionException extends Exception
{
/**
 * Explicit constructor that sends the given string to
 * the super class of Exception
 *@param msg the string sent to the constructor
 */
	public PermissionException(String msg)
	{
		// Only the message is passed on; no cause is chained.
		super(msg);
	}

}
