/*
 * Namespace declaration treated as an attribute, adding its prefix, URI and default-declaration
 * flag.
 */
package com.tibco.spotfire.metrics.javax.xml.stream.events;

public interface Namespace extends Attribute {
    public String getPrefix();

    public String getNamespaceURI();

    public boolean isDefaultNamespaceDeclaration();
}
