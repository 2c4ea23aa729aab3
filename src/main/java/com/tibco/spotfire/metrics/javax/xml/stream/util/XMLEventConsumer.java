/*
 * Sink for events: each call to add hands over one event and may fail with XMLStreamException.
 */
package com.tibco.spotfire.metrics.javax.xml.stream.util;

import com.tibco.spotfire.metrics.javax.xml.stream.XMLStreamException;
import com.tibco.spotfire.metrics.javax.xml.stream.events.XMLEvent;

public interface XMLEventConsumer {

    public void add(XMLEvent event) throws XMLStreamException;

}
