package com.tibco.spotfire.metrics.javax.xml.stream;

/**
 * The StAX stream reader under this package's name.
 */
public interface XMLStreamReader extends javax.xml.stream.XMLStreamReader {
}
