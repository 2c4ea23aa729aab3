/*
 * Every method builds its text by joining the message parts in order with no separator, then
 * prints one line of the form "prefix: text", where the prefix is the tag string or the class's
 * simple name. The overloads that take a Throwable print its stack trace after that line. The four
 * file-logging methods do nothing and report that no file is in use.
 */
package com.tibco.spotfire.metrics.util;

import org.jetbrains.annotations.NotNull;

/**
 * Commentary: This class is the implementation of the Log interface that writes to the console.
 *      Informational messages go to standard output, warnings and errors to standard error.
 */
public class ConsoleLog implements Log {

    @Override
    public void info(@NotNull String tag, @NotNull Object... message) {
        // Parts are joined with nothing in between, so ("count=", 3, "!") prints "count=3!"; a
        // null part is not a String, so calling toString on it throws NullPointerException.
        StringBuilder sb = new StringBuilder();
        for (Object o : message) {
            if (o instanceof String) {
                sb.append(o);
            } else {
                sb.append(o.toString());
            }
        }
        System.out.println(tag + ": " + sb.toString());
    }

    @Override
    public void info(@NotNull Class infoClass, @NotNull Object... message) {
        StringBuilder sb = new StringBuilder();
        for (Object o : message) {
            if (o instanceof String) {
                sb.append(o);
            } else {
                sb.append(o.toString());
            }
        }
        // getSimpleName drops the package, so a class com.example.Foo prints as "Foo: ...".
        System.out.println(infoClass.getSimpleName() + ": " + sb.toString());
    }

    @Override
    public void warn(@NotNull String tag, @NotNull Object... message) {
        StringBuilder sb = new StringBuilder();
        for (Object o : message) {
            if (o instanceof String) {
                sb.append(o);
            } else {
                sb.append(o.toString());
            }
        }
        System.err.println(tag + ": " + sb.toString());
    }

    @Override
    public void warn(@NotNull Class warnClass, @NotNull Object... message) {
        StringBuilder sb = new StringBuilder();
        for (Object o : message) {
            if (o instanceof String) {
                sb.append(o);
            } else {
                sb.append(o.toString());
            }
        }
        System.err.println(warnClass.getSimpleName() + ": " + sb.toString());
    }

    @Override
    public void warn(@NotNull Class warnClass, @NotNull Throwable throwable, @NotNull Object... message) {
        StringBuilder sb = new StringBuilder();
        for (Object o : message) {
            if (o instanceof String) {
                sb.append(o);
            } else {
                sb.append(o.toString());
            }
        }
        System.err.println(warnClass.getSimpleName() + ": " + sb);
        // printStackTrace writes to standard error, right after the message line on the same
        // stream.
        throwable.printStackTrace();
    }

    @Override
    public void error(@NotNull String tag, @NotNull Object... message) {
        StringBuilder sb = new StringBuilder();
        for (Object o : message) {
            if (o instanceof String) {
                sb.append(o);
            } else {
                sb.append(o.toString());
            }
        }
        System.err.println(tag + ": " + sb.toString());
    }

    @Override
    public void error(@NotNull Class errorClass, @NotNull Object... message) {
        StringBuilder sb = new StringBuilder();
        for (Object o : message) {
            if (o instanceof String) {
                sb.append(o);
            } else {
                sb.append(o.toString());
            }
        }
        System.err.println(errorClass.getSimpleName() + ": " + sb.toString());
    }

    @Override
    public void error(@NotNull Class errorClass, @NotNull Throwable throwable, @NotNull Object... message) {
        StringBuilder sb = new StringBuilder();
        for (Object o : message) {
            if (o instanceof String) {
                sb.append(o);
            } else {
                sb.append(o.toString());
            }
        }
        System.err.println(errorClass.getSimpleName() + ": " + sb.toString());
        throwable.printStackTrace();
    }

    /**
     * Always false, which the Log contract defines as a failed start.
     */
    @Override
    public boolean startLogToFile() {
        // No implementation for ConsoleLog
        return false;
    }

    @Override
    public void stopLogToFile() {
        // No implementation for ConsoleLog
    }

    @Override
    public void shutdownLogToFile() {
        // No implementation for ConsoleLog
    }

    /**
     * Always null, so callers of this implementation get no log contents.
     */
    @Override
    public String readLogFromFile(boolean removeLogAfterReading) {
        // No implementation for ConsoleLog
        return null;
    }

}
