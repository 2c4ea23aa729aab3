package com.tibco.spotfire.metrics.javax.xml.stream;

/**
 * The StAX exception under this package's name.
 */
public class XMLStreamException extends javax.xml.stream.XMLStreamException {
}
