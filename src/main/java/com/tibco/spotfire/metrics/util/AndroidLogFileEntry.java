package com.tibco.spotfire.metrics.util;

/**
 * An entry for the AndroidLog file - can be formatted
 * for Android related error log entries
 *
 */
public class AndroidLogFileEntry {

	/** Type of the log entry to determine formatting */
	private LogMessageType mMessageType;
	/** Date and time of the message */
	private String mMessageTimeString;
	/** Message tag */
	private String mMessageTag;
	/** The main message string */
	private String mMessage;
	
	/**
	 * Default empty constructor
	 */
	public AndroidLogFileEntry()
	{
		// The type defaults to info, so it is never null for entries built with this constructor.
		mMessageType = LogMessageType.info;
		mMessageTimeString = null;
		mMessageTag = null;
		mMessage = null;
	}

	/**
	 * Log file constructor
	 * 
	 * @param messageType type of the message
	 * @param messageTag message tag
	 * @param message message string
	 */
	public AndroidLogFileEntry(LogMessageType messageType, String messageTag, String message)
	{
		// Neither constructor sets the time string. It stays null until setMessageTimeString is
		// called.
		mMessageType = messageType;
		mMessageTag = messageTag;
		mMessage = message;
	}

	/**
	 * @return the messageType
	 */
	public LogMessageType getMessageType()
	{
		return mMessageType;
	}

	/**
	 * @param messageType the messageType to set
	 */
	public void setMessageType(LogMessageType messageType)
	{
		mMessageType = messageType;
	}

	/**
	 * @return the messageTag
	 */
	public String getMessageTag()
	{
		return mMessageTag;
	}

	/**
	 * @param messageTag the messageTag to set
	 */
	public void setMessageTag(String messageTag)
	{
		mMessageTag = messageTag;
	}

	/**
	 * @return the message
	 */
	public String getMessage()
	{
		return mMessage;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message)
	{
		mMessage = message;
	}

	/**
	 * @return the messageTimeString
	 */
	public String getMessageTimeString()
	{
		return mMessageTimeString;
	}

	/**
	 * @param messageTimeString the messageTimeString to set
	 */
	public void setMessageTimeString(String messageTimeString)
	{
		mMessageTimeString = messageTimeString;
	}

	/**
	 * Static factory for shutdown message
	 * 
	 * @return AndroidLogFileEntry with the shutdown message type set
	 */
	public static AndroidLogFileEntry shutdownEntry()
	{
		// Only the type is set; the tag, message and time stay null.
		AndroidLogFileEntry shutdownEntry = new AndroidLogFileEntry();
		shutdownEntry.setMessageType(LogMessageType.shutdown);
		
		return shutdownEntry;
	}
	
	/**
	 * A list of the type of log messages
	 */
	enum LogMessageType
	{
		/**
		 * AndroidLog writes only info, warn and error entries. shutdown is set through
		 * shutdownEntry.
		 */
		info, warn, error, shutdown
	}

}
