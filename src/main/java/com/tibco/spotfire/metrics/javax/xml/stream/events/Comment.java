/*
 * Describes a comment event, exposing only the comment's text.
 */
package com.tibco.spotfire.metrics.javax.xml.stream.events;

public interface Comment extends XMLEvent {
    public String getText();
}
