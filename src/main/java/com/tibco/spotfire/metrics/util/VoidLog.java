/*
 * A Log that discards everything: each info, warn and error overload returns at once without using
 * its arguments, and the file-logging methods do nothing. It fits wherever a Log is required but
 * no output is wanted.
 */
package com.tibco.spotfire.metrics.util;

import org.jetbrains.annotations.NotNull;

public class VoidLog implements Log {

    public VoidLog() {
        super();
    }

    @Deprecated
    @Override
    public void info(@NotNull String tag, @NotNull Object ... message) {
        return;
    }

    @Override
    public void info(@NotNull Class infoClass, @NotNull Object ... message) {
        return;
    }

    @Deprecated
    @Override
    public void warn(@NotNull String tag, @NotNull Object ... message) {
        return;
    }

    @Override
    public void warn(@NotNull Class warnClass, @NotNull Object ... message) {
        return;
    }

    @Override
    public void warn(@NotNull Class warnClass, @NotNull Throwable throwable, @NotNull Object ... message) {
        return;
    }

    @Deprecated
    @Override
    public void error(@NotNull String tag, @NotNull Object ... message) {
        return;
    }

    @Deprecated
    @Override
    public void error(@NotNull Class errorClass, @NotNull Object ... message) {
        return;
    }

    @Override
    public void error(@NotNull Class errorClass, @NotNull Throwable throwable, @NotNull Object ... message) {
        return;
    }

    /**
     * Returns false, so callers are told that file logging did not start.
     */
    @Override
    public boolean startLogToFile() {
        return false;
    }

    @Override
    public void stopLogToFile() {
    }

    @Override
    public void shutdownLogToFile() {
    }

    /**
     * No log file exists, so reading yields null whatever the flag is.
     */
    @Override
    public String readLogFromFile(boolean removeLogAfterReading) {
        return null;
    }
}
