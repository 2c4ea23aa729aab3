/*
 * Describes an opening tag: its qualified name, iterators over attributes and namespaces,
 * single-attribute lookup by QName, and the namespace context for resolving prefixes.
 */
package com.tibco.spotfire.metrics.javax.xml.stream.events;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

public interface StartElement extends XMLEvent {

    public QName getName();

    public Iterator getAttributes();

    public Iterator getNamespaces();

    public Attribute getAttributeByName(QName name);

    public NamespaceContext getNamespaceContext();

    public String getNamespaceURI(String prefix);

}
