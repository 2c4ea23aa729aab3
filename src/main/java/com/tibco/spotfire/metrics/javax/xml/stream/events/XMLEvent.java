package com.tibco.spotfire.metrics.javax.xml.stream.events;

/**
 * The StAX event under this package's name: the base of the other events here.
 */
public interface XMLEvent extends javax.xml.stream.events.XMLEvent {
}
