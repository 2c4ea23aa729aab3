/*
 * Describes a document type declaration event: its text, a processed form, and untyped notation
 * and entity lists.
 */
package com.tibco.spotfire.metrics.javax.xml.stream.events;

import java.util.List;

public interface DTD extends XMLEvent {

    public String getDocumentTypeDeclaration();

    public Object getProcessedDTD();

    public List getNotations();

    public List getEntities();

}
