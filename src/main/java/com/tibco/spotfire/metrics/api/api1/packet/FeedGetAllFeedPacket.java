/*
 * Describes a GET of view/feed that takes no arguments and sends no body, using the session token
 * and gzip. Jackson binds the reply to a Response that holds a list of FeedDto entries.
 */
package com.tibco.spotfire.metrics.api.api1.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.api1.Packet;
import com.tibco.spotfire.metrics.api.api1.TokenType;
import com.tibco.spotfire.metrics.api.api1.dto.FeedDto;
import com.tibco.spotfire.metrics.api.api1.dto.Response;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rest call: GET view/feed
 */
public class FeedGetAllFeedPacket extends Packet<Response<List<FeedDto>>> {
	@Nullable
	@Override
	public Object getPostObject() {
		return null;
	}

	@NotNull
	@Override
	public String getUrl() {
		return "view/feed";
	}

	@NotNull
	@Override
	public RequestType getRequestType() {
		return RequestType.Get;
	}

	@Override
	public boolean isGziped() {
		return true;
	}

	@NotNull
	@Override
	public TokenType getTokenType() {
		return TokenType.Session;
	}

	@NotNull
	@Override
	public TypeReference<Response<List<FeedDto>>> getResponseType() {
		// The anonymous subclass keeps the nested List<FeedDto> type, which erasure would
		// otherwise lose.
		return new TypeReference<Response<List<FeedDto>>>() {
		};
	}
}
