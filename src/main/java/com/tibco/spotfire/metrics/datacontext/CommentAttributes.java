/*
 * Lists the comment fields that a CommentQuery can filter or sort on.
 */
package com.tibco.spotfire.metrics.datacontext;

public enum CommentAttributes {
    ID,
    PARENT_ID,
    CREATED,
    COMMENT,
}
