package com.melvaza.icm.datacapture;

/**
 * The LockException extends the pre-existing Exception
 * object to avoid catching the ambiguous general command
 * and to determine when a lock request has been denied.
 *
 * @see java.lang.Exception
 */
//LockException
public class LockException extends Exception
{
/**
 * Explicit constructor that sends the given string to
 * the super class of Exception
 *@param msg the string that is sent to the parent class
 */
	public LockException(String msg)
	{
		// Only the message is passed on; no cause is chained.
		super(msg);
	}
}
