package com.melvaza.icm.datacapture.message;

/**
 * The base interface for sending messages to the platform message
 * server for consumption by the custom log utility or other logger.
 *
 */
public interface MessagePublisher
{
	/* An incoming message priority enum between 0x00 through 0x80 */
	public static final int PRIORITY_NONE = 0x00;
	/**
	 * Each priority is a separate bit from 0x01 to 0x80, and NONE is zero. FileMessagePublisher
	 * passes the value through unchanged.
	 */
	public static final int PRIORITY_DEBUG = 0x01;
	public static final int PRIORITY_INFO = 0x02;
	public static final int PRIORITY_NOTE = 0x04;
	public static final int PRIORITY_WARN = 0x08;
	public static final int PRIORITY_ERROR = 0x10;
	public static final int PRIORITY_CRITICAL = 0x20;
	public static final int PRIORITY_ALERT = 0x40;
	public static final int PRIORITY_EMERGENCY = 0x80;

	public void publish(int priority, String data);

	public void publish(String data);

	public void publishWarning(String data);

	public void publishDebug(String data);
	
	public void publishInfo(String data);
}
