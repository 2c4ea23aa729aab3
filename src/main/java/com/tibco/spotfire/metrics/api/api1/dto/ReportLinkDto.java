/*
 * Reads a report link's name and URL from JSON and converts it into a model ReportLink. The link's
 * own id and its parent KPI id are not read from JSON, so the caller must supply them to
 * toReportLink.
 */
package com.tibco.spotfire.metrics.api.api1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.spotfire.metrics.model.MutableReportLink;
import com.tibco.spotfire.metrics.model.ReportLink;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportLinkDto {

	private String mName;
	private String mUrl;

	public String getName() {
		return mName;
	}

	@JsonProperty("Name")
	public void setName(String name) {
		this.mName = name;
	}

	public String getUrl() {
		return mUrl;
	}

	@JsonProperty("Url")
	public void setUrl(String url) {
		this.mUrl = url;
	}

	public ReportLink toReportLink(String id, String parentKpiID) {
		MutableReportLink reportLink = new MutableReportLink(id, parentKpiID, mName, mUrl);
		// Stamped with the local conversion time.
		reportLink.setLastUpdate(new Date());
		return reportLink;
	}
}
