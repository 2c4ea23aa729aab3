/*
 * Names the feed fields that FeedQuery rules refer to.
 */
package com.tibco.spotfire.metrics.datacontext;

public enum FeedAttributes {
  NAME,
  ID
}
