/*
 * Describes a GET with a fixed URL and no body that fetches the session user's favorite ids as a
 * Set of strings inside a Response. It has no fields or constructor arguments, so every instance
 * builds the same request. It uses the session token and gzip.
 */
package com.tibco.spotfire.metrics.api.api1.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.api1.Packet;
import com.tibco.spotfire.metrics.api.api1.TokenType;
import com.tibco.spotfire.metrics.api.api1.dto.Response;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rest call: GET view/favorite/allfavorites
 */
public class FavoriteGetAllFavoritesPacket extends Packet<Response<Set<String>>> {
	@Nullable
	@Override
	public Object getPostObject() {
		return null;
	}

	@NotNull
	@Override
	public String getUrl() {
		return "view/favorite/allfavorites";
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
	public TypeReference<Response<Set<String>>> getResponseType() {
		// Because the target is a Set, duplicate ids in the reply collapse into one entry. The
		// anonymous subclass keeps the generic type for Jackson.
		return new TypeReference<Response<Set<String>>>() {
		};
	}
}
