package com.tibco.spotfire.metrics.persistence;

/** Resources class */
public final class R {
    /** string resources */
    public static final class string {
        /** The App name */
        public static final int app_name = 0x7f09000c;
    }
}
