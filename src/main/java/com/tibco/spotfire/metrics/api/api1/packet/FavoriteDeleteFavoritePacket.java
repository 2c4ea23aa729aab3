/*
 * Describes a DELETE that removes one favorite, named by the id given to the constructor, using
 * the session token and gzip. It sends no body and reads the reply as a plain Response. The
 * constructor rejects a null id and logs it, so getUrl can always encode mId.
 */
package com.tibco.spotfire.metrics.api.api1.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.api1.Packet;
import com.tibco.spotfire.metrics.api.api1.TokenType;
import com.tibco.spotfire.metrics.api.api1.dto.Response;
import com.tibco.spotfire.metrics.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rest call: DELETE view/favorite/?kpiId={kpiId}
 */
public class FavoriteDeleteFavoritePacket extends Packet<Response> {
	Log mLog;
	String mId;

	public FavoriteDeleteFavoritePacket(Log log, String id) {
		if (log == null) throw new IllegalArgumentException("log");
		if (id == null) {
			IllegalArgumentException e = new IllegalArgumentException("id");
			log.error(FavoriteDeleteFavoritePacket.class, e, "FavoriteDeleteFavoritePacket: An instance of id is null");
			throw e;
		}

		mLog = log;
		mId = id;
	}

	@Nullable
	@Override
	public Object getPostObject() {
		return null;
	}

	@NotNull
	@Override
	public String getUrl() {
		try {
			// The id is URL-encoded as UTF-8 so that spaces or ampersands cannot break the query
			// string. For example, "a b&c" becomes a+b%26c.
			return String.format("view/favorite/?kpiId=%s", URLEncoder.encode(mId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			mLog.error(FavoriteDeleteFavoritePacket.class, e, e.getMessage());
			throw new RuntimeException(e);
		}
	}

	@NotNull
	@Override
	public RequestType getRequestType() {
		return RequestType.Delete;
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
