package com.tibco.spotfire.metrics.javax.xml.stream.util;

import com.tibco.spotfire.metrics.javax.xml.stream.XMLStreamException;
import com.tibco.spotfire.metrics.javax.xml.stream.XMLStreamReader;
import com.tibco.spotfire.metrics.javax.xml.stream.events.XMLEvent;

/**
 * Builds event objects from the reader's current cursor position. The reader must sit exactly on
 * an event boundary. The consumer form may add more than one event for a single position.
 */
public interface XMLEventAllocator {

    /**
     * Allocate an XMLEvent. The cursor of the stream reader must be at the event
     * boundary i.e. right at the place where the event should be constructed.
     *
     * @param streamReader the stream reader that the allocator should pull from
     *
     * @return an XMLEvent
     * @throws XMLStreamException
     */
    public XMLEvent allocate(XMLStreamReader streamReader)
        throws XMLStreamException;

    /**
     * Allocate and add an event to an XMLEventConsumer. The cursor of the stream
     * reader must be at the event boundary i.e. right at the place where the
     * event should be constructed.
     *
     * @param streamReader the stream reader that the allocator should pull from
     * @param eventConsumer the consumer that the allocator should add events to
     * @throws XMLStreamException
     */
    public void allocate(XMLStreamReader streamReader,
        XMLEventConsumer eventConsumer) throws XMLStreamException;

    /**
     * Returns a new allocator instance of this kind, separate from the one called.
     */
    public XMLEventAllocator newInstance();

}
