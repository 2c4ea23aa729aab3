/*
 * Describes a notation declaration by its name, public id and system id.
 */
package com.tibco.spotfire.metrics.javax.xml.stream.events;

public interface NotationDeclaration extends XMLEvent {

    public String getName();

    public String getPublicId();

    public String getSystemId();

}
