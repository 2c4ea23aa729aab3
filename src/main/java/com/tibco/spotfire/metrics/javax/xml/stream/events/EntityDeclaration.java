package com.tibco.spotfire.metrics.javax.xml.stream.events;

/**
 * The StAX entity declaration under this package's name.
 */
public interface EntityDeclaration extends XMLEvent, javax.xml.stream.events.EntityDeclaration {
}
