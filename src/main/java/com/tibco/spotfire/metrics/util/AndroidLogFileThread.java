package com.tibco.spotfire.metrics.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.tibco.spotfire.metrics.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Target: Android devices only
 * Commentary: This class appends logging messages to the app's log file from a single background thread.
 *   It is implemented as a singleton.
 */
public class AndroidLogFileThread extends Thread {
    /**
     * Static instance of the file logging thread, shared by all callers of getFileLogger.
     */
    private static final AndroidLogFileThread mLogFileThreadInstance = new AndroidLogFileThread();

    /**
     * Maximum number of entries in the queue for logging messages. If the threshold is exceeded, any further calls
     * to store the entry will block until the queue has room again.
     */
    private static final int MAX_QUEUE_ENTRIES = 100;

    /**
     * Queue of log messages waiting to be logged to the file.
     */
    private BlockingQueue<AndroidLogFileEntry> mEntries = new ArrayBlockingQueue<>(MAX_QUEUE_ENTRIES);

    /**
     * Controls whether the file logging thread writes entries to the log file. While disabled, de-queued entries
     * are discarded.
     */
    private AtomicBoolean mEnableLogging = new AtomicBoolean(false);

    /**
     * Used to shutdown the logger in a safe manner. It provides a simple mechanism to signal other threads that the
     * logging thread is shutting down.
     */
    private AtomicBoolean mShuttingDown = new AtomicBoolean(false);

    /**
     * Used to discover if the logging thread has been terminated. It provides a simple mechanism to signal other
     * threads that the logging thread has ended.
     */
    private AtomicBoolean mLoggerTerminated = new AtomicBoolean(false);

    /**
     * Application context required to get the app-specific log file's directory.
     */
    private Context mContext = null;

    /**
     * Name of the diagnostic application log file.
     */
    private String mLogFileName = null;

    /**
     * Constructor called only once.
     */
    private AndroidLogFileThread() {
        // Runs once, when the class is first used, so the thread starts before any context or file
        // name is set. Entries taken before enableLogging succeeds are discarded by run.
        super();
        start();
    }

    /**
     * Returns a singleton logger thread to the caller.
     * @param   context     The application context.
     * @return  Returns the logger thread.
     */
    public static AndroidLogFileThread getFileLogger(Context context) {
        // Every call replaces the shared context and re-reads the file name, so the most recent
        // caller decides the directory and file name for all users.
        mLogFileThreadInstance.setContext(context);
        mLogFileThreadInstance.initLogFileName();

        return mLogFileThreadInstance;
    }

    /**
     * Sets the context used to determine the directory where the log file is located.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Reads the name of the log file from the app's resources.
     */
    public void initLogFileName() {
        // Precondition: setContext has been given a non-null context.
        mLogFileName = mContext.getString(R.string.applog_filename);
    }

    /**
     * Continuously loops reading log entries from the queue and appending them to the log file while logging is
     * enabled. The file is opened and closed for each entry.
     */
    @Override
    public void run() {
        // The loop ends only on a shutdown entry or an interruption of take. Either way, the
        // finally block marks the logger terminated so that log stops queuing.
        try {
            while (true) {
                // If there are no items in the queue, this call will cause the thread to be blocked until an
                // entry is available.
                final AndroidLogFileEntry entry = mEntries.take();

                // Interpret whether the entry is a log message or a control message.
                if (entry.getMessageType() == AndroidLogFileEntry.LogMessageType.shutdown) {
                    // Controlled shutdown of the logging thread.
                    break;
                }

                // This entry is a log message but logging could have been disabled since the last message was read
                // from the queue.
                if (!mEnableLogging.get() || mLogFileName == null || mLogFileName.isEmpty()) {
                    // Logging is disabled. Ignore the log entry and continue on to the next entry.
                    continue;
                }

                // The file is resolved again for each entry. Opening it for append below creates
                // it again if readLogFile deleted it.
                File logFile = new File(mContext.getFilesDir(), mLogFileName);
                // length() is 0 for both an empty file and a missing one, so the header is written
                // whenever this entry starts a new file.
                boolean writeHeader = logFile.length() == 0;

                // Setup to write to the log file.
                FileOutputStream fileOutputStream = null;
                try {
                    // Append mode keeps earlier entries. If the file cannot be opened, the entry
                    // is dropped after reporting to the platform log.
                    fileOutputStream = new FileOutputStream(logFile, true);
                } catch (FileNotFoundException exception) {
                    android.util.Log.e(AndroidLogFileThread.class.getSimpleName(),
                            "Failed to create output stream for log file.", exception);
                }

                // Wrap the output stream only if it could be opened.
                OutputStreamWriter outputStreamWriter = null;
                if (fileOutputStream != null) {
                    // Encodes with the platform default charset.
                    outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                }

                // Write the log entry to the file and flush the stream.
                if (outputStreamWriter != null) {
                    // Exception, not only IOException, is caught, so a missing string resource or
                    // a bad format pattern drops this entry but does not end the thread.
                    try {
                        if (writeHeader) {
                            // Run-time diagnostics valuable in interpreting log entries from this run.
                            ApplicationInfo app = mContext.getApplicationInfo();
                            if (app != null) {
                                String appName = app.loadLabel(mContext.getPackageManager()).toString();
                                int appApiLevel = app.targetSdkVersion;
                                // Each header resource is a format pattern; its placeholder must
                                // accept the argument passed, for example an int for the API
                                // level.
                                outputStreamWriter.write(String.format(
                                        mContext.getString(R.string.applog_header_titlelineappname), appName));
                                outputStreamWriter.write(String.format(
                                        mContext.getString(R.string.applog_header_appapilevel), appApiLevel));
                            } else {
                                // Unable to extract the application information.
                                outputStreamWriter.write(
                                        mContext.getString(R.string.applog_header_titleline));
                            }
                            outputStreamWriter.write(String.format(
                                    mContext.getString(R.string.applog_header_deviceapilevel),
                                    Build.VERSION.SDK_INT));
                            outputStreamWriter.write(String.format(
                                    mContext.getString(R.string.applog_header_devicename), Build.DEVICE));
                            outputStreamWriter.write(String.format(
                                    mContext.getString(R.string.applog_header_modelname), Build.MODEL));
                            outputStreamWriter.write(String.format(
                                    mContext.getString(R.string.applog_header_manufacturername),
                                    Build.MANUFACTURER));
                            // getSystemService can return null, in which case the available-memory
                            // line is left out of the header.
                            ActivityManager activityManager = (ActivityManager)
                                    mContext.getSystemService(Context.ACTIVITY_SERVICE);
                            if (activityManager != null) {
                                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                                activityManager.getMemoryInfo(memoryInfo);
                                outputStreamWriter.write(String.format(
                                        mContext.getString(R.string.applog_header_availablememory),
                                        memoryInfo.availMem));
                            }
                            outputStreamWriter.write(mContext.getString(R.string.applog_header_endline));
                        }
                        final String logMessageTypeString = logMessageTypeStringFromType(entry.getMessageType());
                        // Fields are the queue-time stamp, type text, tag and message, and each
                        // line ends with CRLF. %1s only sets a minimum width of 1, so nothing is
                        // truncated, but an empty tag prints as "[ ]".
                        final String logLine = String.format("%1s (%2s) [%3s]: %4s\r\n",
                                entry.getMessageTimeString(), logMessageTypeString, entry.getMessageTag(),
                                entry.getMessage());
                        outputStreamWriter.write(logLine);
                    } catch (Exception exception) {
                        // Absorb exception while logging to avoid recursive loop.
                        android.util.Log.e(AndroidLogFileThread.class.getSimpleName(),
                                "Failed to write message to log file.", exception);
                    }

                    // Reached even after a write failure, because that exception is absorbed
                    // above.
                    try {
                        // Close the file. It will be re-opened during the next pass through the loop if there are
                        // more entries in the queue.
                        outputStreamWriter.flush();
                        outputStreamWriter.close();
                    } catch (IOException exception) {
                        // Absorb exception while logging to avoid recursive loop.
                        android.util.Log.e(AndroidLogFileThread.class.getSimpleName(),
                                "Failed to close the log file.", exception);
                        try {
                            // Release the file descriptor even though the writer could not be flushed.
                            fileOutputStream.close();
                        } catch (IOException closeException) {
                            android.util.Log.e(AndroidLogFileThread.class.getSimpleName(),
                                    "Failed to close the log file.", closeException);
                        }
                    }
                }
            }
        }
        catch (InterruptedException exception) {
            // Terminate the logging thread when it is interrupted.
            android.util.Log.e(AndroidLogFileThread.class.getSimpleName(),
                    "File logging thread terminated.", exception);
        }
        finally {
            // Set in finally so it also holds after an interruption or after an unchecked
            // exception escapes from outside the inner catches.
            mLoggerTerminated.set(true);
        }
    }

    /**
     * Queue the log message to be written to the app test log. If the thread is being shutdown or has terminated,
     * the log call has no effect. Queuing will block if the queue becomes full.
     * @param   logMessageEntry     Log message to be written to the app test log file.
     */
    public void log(final AndroidLogFileEntry logMessageEntry) {
        // The flags are read without a lock. An entry that passes this check just as shutDown runs
        // can land behind the shutdown entry and is then never read.
        if (!mShuttingDown.get() && !mLoggerTerminated.get()) {
            try {
                // Time-stamp the entry when it is queued.
                logMessageEntry.setMessageTimeString(getDateTimeStamp());
                // Put will block if there is no room in the queue for this entry.
                mEntries.put(logMessageEntry);
            } catch (InterruptedException exception) {
                // Restores the interrupt status before converting to an unchecked exception, so
                // callers further up can still see it.
                Thread.currentThread().interrupt();
                throw new RuntimeException("Unexpected interruption in file logger thread.");
            }
        }
    }

    /**
     * Configures the logger to append log messages to the diagnostic log file, creating the file if it does not
     * exist yet.
     * @return  Returns true if logging was successfully configured; otherwise, returns false.
     */
    public synchronized boolean enableLogging() {
        boolean result = false;

        // Disable logging while the log file is being checked.
        mEnableLogging.set(false);

        // Confirm that the filename has been set at a minimum.
        if (mLogFileName == null || mLogFileName.isEmpty()) {
            result = false;
        } else {
            // Precondition: getFileLogger has set both the context and the file name.
            File logFile = new File(mContext.getFilesDir(), mLogFileName);
            if (!logFile.exists()) {
                try {
                    // The boolean result is ignored; only an IOException fails the call, which
                    // leaves logging disabled because the flag was cleared above.
                    logFile.createNewFile();
                } catch (IOException exception) {
                    android.util.Log.e(AndroidLogFileThread.class.getSimpleName(),
                            "Failed to create new log file.", exception);
                    return false;
                }
            }
            android.util.Log.i(AndroidLogFileThread.class.getSimpleName(),
                    "Log file " + mLogFileName + " was successfully opened.");

            // Enable the logging thread.
            mEnableLogging.set(true);

            result = true;
        }

        return result;
    }

    /**
     * Disables log file output.
     */
    public synchronized void disableLogging() {
        // The lock only orders this with enableLogging. run reads the flag without it, so an entry
        // already checked may still be written after this returns.
        mEnableLogging.set(false);
    }

    /**
     * Shutdown the file logging thread.
     * This function will not return while the file logging thread's input queue is full.
     * @throws InterruptedException     Thrown when the thread is interrupted while being shutdown.
     */
    public void shutDown() throws InterruptedException {
        // Set first so log stops queuing before the shutdown entry goes in. Entries already ahead
        // of it are still processed in order.
        mShuttingDown.set(true);
        mEntries.put(AndroidLogFileEntry.shutdownEntry());
    }

    /**
     * Opens the current application log file and returns the entire file contents in a String.
     * This function invokes disableLogging to prevent the app continuing to write to the file.
     * @param   removeLogAfterReading   Whether the log file is deleted after it was read successfully.
     * @return  Returns a String containing the file's contents, or null if the file could not be read.
     */
    public String readLogFile(boolean removeLogAfterReading) {
        // While logging is off, the thread drops entries instead of appending to the file being
        // read or deleted. Entries taken in this window are lost.
        disableLogging();

        String output = null;
        // Precondition: getFileLogger has set both the context and the file name.
        File logFile = new File(mContext.getFilesDir(), mLogFileName);
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(logFile);
        } catch (FileNotFoundException exception) {
            // Absorb exception.
            android.util.Log.e(AndroidLogFileThread.class.getSimpleName(),
                    "Failed to create input stream for log file.", exception);
        }

        // Read the file only if the input stream could be opened.
        if (fileInputStream != null) {
            // Assume the file was read successfully.
            boolean result = true;

            InputStreamReader inputStreamReader   = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String receiveString   = "";
            StringBuilder stringBuilder = new StringBuilder();

            try {
                // readLine strips line terminators and CRLF is appended to each line, so "a\nb" is
                // returned as "a\r\nb\r\n".
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString).append("\r\n");
                }
            } catch (IOException exception) {
                // Absorb exception and return null string as indication of failure.
                result = false;
                android.util.Log.e(AndroidLogFileThread.class.getSimpleName(),
                        "Failed to read contents of log file.", exception);
            }

            try {
                // Closing the underlying stream is enough, since the readers wrap only this
                // stream.
                fileInputStream.close();
            }
            catch (IOException exception) {
                result = false;
                android.util.Log.e(AndroidLogFileThread.class.getSimpleName(),
                        "Failed to close log file.", exception);
            }

            // Any read or close failure returns null and keeps the file, whatever
            // removeLogAfterReading says.
            if (result) {
                output = stringBuilder.toString();
                if (removeLogAfterReading)  {
                    logFile.delete();
                    android.util.Log.i(AndroidLogFileThread.class.getSimpleName(),
                            "Deleted log file.");
                }
            }
        }

        // Logging is re-enabled even if it was off before the call. If the file was just deleted,
        // this recreates it empty, so the next entry gets a fresh header.
        enableLogging();

        return output;
    }

    /**
     * Returns a string appropriate for the specified log message type.
     * @param   logMessageType  Type of the log message.
     * @return  Returns the string representation of type.
     */
    private String logMessageTypeStringFromType(AndroidLogFileEntry.LogMessageType logMessageType) {
        String str;
        // shutdown never reaches this switch because run breaks on it first. Any type without a
        // case maps to the unknown text.
        switch (logMessageType) {
            case info:
                str = mContext.getString(R.string.applog_messagetype_info);
                break;
            case warn:
                str = mContext.getString(R.string.applog_messagetype_warning);
                break;
            case error:
                str = mContext.getString(R.string.applog_messagetype_error);
                break;
            default:
                str = mContext.getString(R.string.applog_messagetype_unknown);
                break;
        }
        return str;
    }

    /**
     * Returns a time stamp that can be used to append date / time information to log messages.
     * @return  Returns a time stamp as a string.
     */
    private String getDateTimeStamp() {
        // A new formatter is built on each call from the resource pattern, using the default
        // locale and time zone. The stamp records when an entry was queued, not when it was
        // written.
        DateFormat df = new SimpleDateFormat(mContext.getString(R.string.applog_entry_timestampformat));
        return df.format(Calendar.getInstance().getTime());
    }

}
