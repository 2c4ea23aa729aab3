/*
 * One comment on a KPI: the date it was written, the full name of its author and the comment text,
 * as listed in KpiCommentsResult.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KPIComment {

    @JacksonXmlProperty(localName = "CommentDate")
    public Date commentDate;

    @JacksonXmlProperty(localName = "UserFullName")
    public String userFullName;

    @JacksonXmlProperty(localName = "Comment")
    public String comment;
}
