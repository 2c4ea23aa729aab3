package com.tibco.spotfire.metrics.util;

import org.jetbrains.annotations.NotNull;

/**
 * Target:  Android devices only
 * Commentary:  This class provides AndroidLog functionality with informational messages suppressed.
 */
public class AndroidSparseLog extends AndroidLog {

    /*
     * All methods inherited from superclass unless they are overridden here.
     */

    /**
     * @deprecated  Informational messages are not output.
     */
    @Deprecated
    @Override
    public void info(@NotNull String tag, @NotNull Object... message) {
        // No output for informational messages.
    }

    /**
     * Informational messages are not output.
     */
    @Override
    public void info(@NotNull Class infoClass, @NotNull Object... message) {
        // No output for informational messages.
    }


}
