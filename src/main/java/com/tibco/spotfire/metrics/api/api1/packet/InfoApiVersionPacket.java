/*
 * Describes a GET of info/apiversion that sends no token. Among the packets shown here, it is the
 * only one that turns gzip off. Its reply is read as a bare JSON array of integers rather than
 * being wrapped in a Response.
 */
package com.tibco.spotfire.metrics.api.api1.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.api1.Packet;
import com.tibco.spotfire.metrics.api.api1.TokenType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rest call: GET info/apiversion
 */
public class InfoApiVersionPacket extends Packet<List<Integer>> {
	@Nullable
	@Override
	public Object getPostObject() {
		return null;
	}

	@NotNull
	@Override
	public String getUrl() {
		return "info/apiversion";
	}

	@NotNull
	@Override
	public RequestType getRequestType() {
		return RequestType.Get;
	}

	@Override
	public boolean isGziped() {
		// This is the only packet shown that returns false here.
		return false;
	}

	@NotNull
	@Override
	public TokenType getTokenType() {
		return TokenType.None;
	}

	@NotNull
	@Override
	public TypeReference<List<Integer>> getResponseType() {
		// The reply is read directly as List<Integer>, so a reply wrapped in an object would not
		// match this type.
		return new TypeReference<List<Integer>>() {
		};
	}
}
