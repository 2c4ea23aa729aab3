/*
 * Marker type for the event that ends a document; it adds no methods.
 */
package com.tibco.spotfire.metrics.javax.xml.stream.events;

public interface EndDocument extends XMLEvent {

}
