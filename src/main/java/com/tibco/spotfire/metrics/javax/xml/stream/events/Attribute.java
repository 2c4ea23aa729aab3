package com.tibco.spotfire.metrics.javax.xml.stream.events;

import javax.xml.namespace.QName;

/**
 * An attribute event. Namespace extends this type, so namespace declarations can also appear as
 * attributes.
 */
public interface Attribute extends XMLEvent {

    public QName getName();

    public String getValue();

    public String getDTDType();

    /* DTD-declared (default) or specified in instance */

    public boolean isSpecified();

}
