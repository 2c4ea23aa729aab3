/*
 * Holds an integer code and text content read from the JSON properties Code and Content; a missing
 * Code leaves the int at 0.
 */
package com.tibco.spotfire.metrics.api.api1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageDto {

	private String mContent;
	private int mCode;

	public int getCode()
	{
		return mCode;
	}

	@JsonProperty("Code")
	public void setCode(int code)
	{
		mCode = code;
	}

	public String getContent()
	{
		return mContent;
	}

	@JsonProperty("Content")
	public void setContent(String content)
	{
		mContent = content;
	}
}
