/*
 * Describes an entity reference event by its name and declaration.
 */
package com.tibco.spotfire.metrics.javax.xml.stream.events;

public interface EntityReference extends XMLEvent {

    public EntityDeclaration getDeclaration();

    public String getName();

}
