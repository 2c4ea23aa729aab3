/*
 * Describes a processing instruction event as a target and its data.
 */
package com.tibco.spotfire.metrics.javax.xml.stream.events;

public interface ProcessingInstruction extends XMLEvent {

    public String getTarget();

    public String getData();
}
