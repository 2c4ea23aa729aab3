package com.tibco.spotfire.metrics.util;

import org.jetbrains.annotations.NotNull;

/**
 * File methods may do nothing: ConsoleLog returns false from startLogToFile and null from
 * readLogFromFile.
 */
public interface Log {


    /**
     * Writes the specified informational message for the given tag.
     */
    @Deprecated
    void info(@NotNull String tag, @NotNull Object... message);

    /**
     * Writes the specified informational message.
     */
    void info(@NotNull Class infoClass, @NotNull Object... message);

    /**
     * Writes the specified warning message for the given tag.
     */
    @Deprecated
    void warn(@NotNull String tag, @NotNull Object... message);

    /**
     * Writes the specified warning message.
     */
    void warn(@NotNull Class warnClass, @NotNull Object... message);

    /**
     * Writes the specified warning message and throwable.
     */
    void warn(@NotNull Class warnClass, @NotNull Throwable throwable, @NotNull Object... message);

    /**
     * Writes the specified error message for the given tag.
     */
    @Deprecated
    void error(@NotNull String tag, @NotNull Object... message);

    /**
     * Writes the specified error message.
     */
    @Deprecated
    void error(@NotNull Class errorClass, @NotNull Object... message);

    /**
     * Writes the specified error message and throwable.
     */
    void error(@NotNull Class errorClass, @NotNull Throwable throwable, @NotNull Object... message);

    /**
     * Starts logging to file.
     * @return  Returns true if logging was started successfully. Returns false if the call failed.
     */
    boolean startLogToFile();

    /**
     * Stops logging to file.
     */
    void stopLogToFile();

    /**
     * Shuts down logging to file.
     */
    void shutdownLogToFile();

    /**
     * Returns the entire contents of the current application log file in a String.
     * @param   removeLogAfterReading   Whether the log file is deleted after reading.
     * @return  Returns a String containing the file's contents.
     */
    String readLogFromFile(boolean removeLogAfterReading);

}
