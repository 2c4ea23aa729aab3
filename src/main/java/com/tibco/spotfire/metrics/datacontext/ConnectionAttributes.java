/*
 * Lists the connection fields that a ConnectionQuery can filter or sort on.
 */
package com.tibco.spotfire.metrics.datacontext;

public enum ConnectionAttributes {
    ID,
    NAME,
    LAST_OPEN,
    DEMO,
}
