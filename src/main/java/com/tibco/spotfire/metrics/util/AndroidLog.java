package com.tibco.spotfire.metrics.util;

import android.content.Context;

import com.tibco.spotfire.metrics.util.AndroidLogFileEntry.LogMessageType;

import org.jetbrains.annotations.NotNull;

/**
 * Logs to logcat and, when built with a Context, also queues each accepted message to a file
 * logger. The file methods startLogToFile, stopLogToFile, shutdownLogToFile and readLogFromFile
 * dereference mFileLogger and so need an instance built with a Context.
 */
public class AndroidLog implements Log {

	/** The file logger instance. */
    private AndroidLogFileThread mFileLogger = null; 
    
	/** Standard empty constructor. */
	public AndroidLog()
	{
		// Without a file logger, logToFile returns at once and only logcat output happens.
		mFileLogger = null;
	}
    
    /** Standard constructor. */
	public AndroidLog(Context context)
	{
		mFileLogger = AndroidLogFileThread.getFileLogger(context);
	}
    

    /**
     * Log info message
     *
     * @param tag The tag to use
     * @param message Message to print.  Deprecated - use info(Class,Object...) instead.
     */
    @Override
    @Deprecated
    public void info(@NotNull String tag, @NotNull Object... message)
    {
    	
    	// Process message fragments into single loggable string
    	StringBuilder stringBuilder = new StringBuilder();
    	// Fragments are joined with no separator and null fragments are skipped. For example,
    	// info(tag, "a", null, 3) logs "a3".
    	for (Object msgFragment : message)
    	{
    		if(msgFragment != null)
    		{
    			if(msgFragment instanceof String)
    			{
    				stringBuilder.append((String)msgFragment);
    			}
    			else
    			{
    				stringBuilder.append(msgFragment.toString());
    			}
    		}
    	}
    	
    	// output to logcat
    	int retVal = android.util.Log.i(tag, stringBuilder.toString());
    	// Success?
    	if (retVal > 0)
    	{
    		// android.util.Log returns the number of bytes written, so only messages that logcat
    		// accepted reach the file.
    		logToFile(LogMessageType.info, tag, stringBuilder.toString());	
    	}
    	
    }

    /**
     * Log info message
     *
     * @param infoClass The class that is logging the info
     * @param message Message to log (using Object.toString())
     */
    @Override
    public void info(@NotNull Class infoClass, @NotNull Object... message)
    {
    	// Process message fragments into single loggable string
    	StringBuilder stringBuilder = new StringBuilder();
    	for (Object msgFragment : message)
    	{
    		if(msgFragment != null)
    		{
    			if(msgFragment instanceof String)
    			{
    				stringBuilder.append((String)msgFragment);
    			}
    			else
    			{
    				stringBuilder.append(msgFragment.toString());
    			}
    		}
    	}
    	
    	// output to logcat
    	int retVal = android.util.Log.i(infoClass.getSimpleName(), stringBuilder.toString());
    	// Success?
    	if (retVal > 0)
    	{
    		// The class's simple name is the tag in both logcat and the file.
    		logToFile(LogMessageType.info, infoClass.getSimpleName(), stringBuilder.toString());	
    	}
    }

    /**
     * Log warning message
     *
     * @param tag The tag to use
     * @param message Message to print.  Deprecated - use warn(Class,Object...) instead.
     */
    @Override
    @Deprecated
    public void warn(@NotNull String tag, @NotNull Object... message)
    {
    	// Process message fragments into single loggable string
    	StringBuilder stringBuilder = new StringBuilder();
    	for (Object msgFragment : message)
    	{
    		if(msgFragment != null)
    		{
    			if(msgFragment instanceof String)
    			{
    				stringBuilder.append((String)msgFragment);
    			}
    			else
    			{
    				stringBuilder.append(msgFragment.toString());
    			}
    		}
    	}
    	
    	int retVal = android.util.Log.w(tag, stringBuilder.toString());
    	// Success?
    	if (retVal > 0)
    	{
    		logToFile(LogMessageType.warn, tag, stringBuilder.toString());	
    	}
    }

    /**
     * Log warning message
     *
     * @param warnClass The class that is logging the warning
     * @param message Message to log (using Object.toString())
     */
    @Override
    public void warn(@NotNull Class warnClass, @NotNull Object... message)
    {
    	// Process message fragments into single loggable string
    	StringBuilder stringBuilder = new StringBuilder();
    	for (Object msgFragment : message)
    	{
    		if(msgFragment != null)
    		{
    			if(msgFragment instanceof String)
    			{
    				stringBuilder.append((String)msgFragment);
    			}
    			else
    			{
    				stringBuilder.append(msgFragment.toString());
    			}
    		}
    	}
    	
    	int retVal = android.util.Log.w(warnClass.getSimpleName(), stringBuilder.toString());
    	// Success?
    	if (retVal > 0)
    	{
    		logToFile(LogMessageType.warn, warnClass.getSimpleName(), stringBuilder.toString());	
    	}
    
    }

    /**
     * Log warning message
     *
     * @param warnClass The class that is logging the warning
     * @param throwable The throwable associated with the warning
     * @param message Message to log (using Object.toString())
     */
    @Override
    public void warn(@NotNull Class warnClass, @NotNull Throwable throwable, @NotNull Object... message)
    {
    	// Process message fragments into single loggable string
    	StringBuilder stringBuilder = new StringBuilder();
    	for (Object msgFragment : message)
    	{
    		if(msgFragment != null)
    		{
    			if(msgFragment instanceof String)
    			{
    				stringBuilder.append((String)msgFragment);
    			}
    			else
    			{
    				stringBuilder.append(msgFragment.toString());
    			}
    		}
    	}
    	
    	int retVal = android.util.Log.w(warnClass.getSimpleName(), stringBuilder.toString(), throwable);
    	// Success?
    	if (retVal > 0)
    	{
    		// The file entry has no throwable field, so the stack trace is appended to the text
    		// after a CRLF.
    		logToFile(LogMessageType.warn, warnClass.getSimpleName(), 
    				stringBuilder.toString() + "\r\n" + 
    					android.util.Log.getStackTraceString(throwable));	
    	}
    	
    }

    /**
     * Log error message
     *
     * @param tag The tag to use
     * @param message Message to print.  Deprecated - use error(Class,Throwable,Object...) instead.
     */
    @Override
    @Deprecated
    public void error(@NotNull String tag, @NotNull Object... message)
    {
    	// Process message fragments into single loggable string
    	StringBuilder stringBuilder = new StringBuilder();
    	for (Object msgFragment : message)
    	{
    		if(msgFragment != null)
    		{
    			if(msgFragment instanceof String)
    			{
    				stringBuilder.append((String)msgFragment);
    			}
    			else
    			{
    				stringBuilder.append(msgFragment.toString());
    			}
    		}
    	}
    	
    	int retVal = android.util.Log.e(tag, stringBuilder.toString());
    	// Success?
    	if (retVal > 0)
    	{
    		logToFile(LogMessageType.error, tag, stringBuilder.toString());	
    	}
    }

    /**
     * Log error message
     *
     * @param errorClass The class that is logging the error
     * @param message Message to log (using Object.toString())
     */
    @Override
    @Deprecated
    public void error(@NotNull Class errorClass, @NotNull Object... message)
    {
    	// Process message fragments into single loggable string
    	StringBuilder stringBuilder = new StringBuilder();
    	for (Object msgFragment : message)
    	{
    		if(msgFragment != null)
    		{
    			if(msgFragment instanceof String)
    			{
    				stringBuilder.append((String)msgFragment);
    			}
    			else
    			{
    				stringBuilder.append(msgFragment.toString());
    			}
    		}
    	}
    	
    	int retVal = android.util.Log.e(errorClass.getSimpleName(), stringBuilder.toString());
    	// Success?
    	if (retVal > 0)
    	{
    		logToFile(LogMessageType.error, errorClass.getSimpleName(), stringBuilder.toString());	
    	}
    }

    /**
     * Log error message
     *
     * @param errorClass The class that is logging the error
     * @param throwable The throwable associated with the error
     * @param message Message to log (using Object.toString())
     */
    @Override
    public void error(@NotNull Class errorClass, @NotNull Throwable throwable, @NotNull Object... message)
    {
    	// Process message fragments into single loggable string
    	StringBuilder stringBuilder = new StringBuilder();
    	for (Object msgFragment : message)
    	{
    		if(msgFragment != null)
    		{
    			if(msgFragment instanceof String)
    			{
    				stringBuilder.append((String)msgFragment);
    			}
    			else
    			{
    				stringBuilder.append(msgFragment.toString());
    			}
    		}
    	}
    	
    	int retVal = android.util.Log.e(errorClass.getSimpleName(), stringBuilder.toString(), throwable);
    	// Success?
    	if (retVal > 0)
    	{
    		logToFile(LogMessageType.error, errorClass.getSimpleName(), 
    				stringBuilder.toString() + "\r\n" + 
    				android.util.Log.getStackTraceString(throwable));	
    	}
    }
    
    
    //*****************************************************************
    //*	Logging to file
    //*****************************************************************
    
	@Override
    public boolean startLogToFile()
    {
		// Returns whatever the file logger reports when logging is enabled.
		return mFileLogger.enableLogging();
    }

    @Override
    public void stopLogToFile()
    {
	   mFileLogger.disableLogging();
    }

	/**
	 * Shut down the log file
	 */
    @Override
    public void shutdownLogToFile()
    {
    	try {
			// An interruption is logged, not rethrown, so this method never throws to its caller.
			mFileLogger.shutDown();
		} catch (InterruptedException exception) {
			android.util.Log.e(AndroidLog.class.getSimpleName(), "Unexpected interruption during file logger thread shutdown - queue might be full.", exception);
		}
    }

    @Override
	public String readLogFromFile(boolean removeLogAfterReading)
    {
	    // removeLogAfterReading is passed through unchanged, and the file logger decides its
	    // effect.
	    return mFileLogger.readLogFile(removeLogAfterReading);
    }
    
    /**
     * Each message is wrapped in a new entry whose time string is left unset.
     */
    private void logToFile(LogMessageType logMessageType, String logMessageTag, String logMessage)
    {
    	// No file logger when created without a context
    	if (mFileLogger == null)
    	{
    		return;
    	}

    	// Create the message entry
    	AndroidLogFileEntry logMessage2File = new AndroidLogFileEntry(logMessageType, logMessageTag, logMessage);
    	
    	// Write message to file
    	mFileLogger.log(logMessage2File);
    	
    }
}
