/*
 * Describes a PUT to view/favorite that adds one favorite, using the session token and gzip.
 * Unlike the delete packet, it carries the id in the request body rather than in the URL. The
 * constructor rejects a null id and logs it. The reply is a plain Response.
 */
package com.tibco.spotfire.metrics.api.api1.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.api1.Packet;
import com.tibco.spotfire.metrics.api.api1.TokenType;
import com.tibco.spotfire.metrics.api.api1.dto.Response;
import com.tibco.spotfire.metrics.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rest call: PUT view/favorite
 */
public class FavoritePutFavoritePacket extends Packet<Response> {
	private Log mLog;
	private String mId;

	public FavoritePutFavoritePacket(Log log, String id) {
		if (log == null) throw new IllegalArgumentException("log");
		if (id == null) {
			IllegalArgumentException e = new IllegalArgumentException("id");
			log.error(FavoritePutFavoritePacket.class, e, "FavoritePutFavoritePacket: An instance of id is null");
			throw e;
		}

		mLog = log;
		mId = id;
	}

	@Nullable
	@Override
	public Object getPostObject() {
		// The body is the bare id string, not a wrapper object, so a JSON serializer sends it as a
		// quoted string such as "42".
		return mId;
	}

	@NotNull
	@Override
	public String getUrl() {
		return "view/favorite";
	}

	@NotNull
	@Override
	public RequestType getRequestType() {
		return RequestType.Put;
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
	public TypeReference<Response> getResponseType() {
		return new TypeReference<Response>() {
		};
	}
}
