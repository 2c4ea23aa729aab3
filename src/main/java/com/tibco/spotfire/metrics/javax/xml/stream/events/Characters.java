/*
 * Describes a text event: its data plus whitespace, CDATA and ignorable-whitespace flags.
 */
package com.tibco.spotfire.metrics.javax.xml.stream.events;

public interface Characters extends XMLEvent {

    public String getData();

    public boolean isWhiteSpace();

    public boolean isCData();

    public boolean isIgnorableWhiteSpace();

}
