/*
 * Describes a GET that exchanges a persistent token for a Response holding an AccessTokenDto. It
 * uses gzip, and its token kind is TokenType.Persistent. The token given to the constructor is
 * also placed in the URL path, and the constructor rejects a null token and logs it. There is no
 * request body.
 */
package com.tibco.spotfire.metrics.api.api1.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.api1.Packet;
import com.tibco.spotfire.metrics.api.api1.TokenType;
import com.tibco.spotfire.metrics.api.api1.dto.AccessTokenDto;
import com.tibco.spotfire.metrics.api.api1.dto.Response;
import com.tibco.spotfire.metrics.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rest call: GET authenticate/user/startsession/{persistentToken}
 */
public class UserStartSessionPacket extends Packet<Response<AccessTokenDto>> {
	private Log mLog;
	private String mPersistentToken;

	public UserStartSessionPacket(Log log, String persistentToken) {
		if (log == null) throw new IllegalArgumentException("log");
		if (persistentToken == null) {
			IllegalArgumentException e = new IllegalArgumentException("persistentToken");
			log.error(UserStartSessionPacket.class, e, "UserStartSessionPacket: An instance of persistentToken is null");
			throw e;
		}

		mLog = log;
		mPersistentToken = persistentToken;
	}

	@Nullable
	@Override
	public Object getPostObject() {
		return null;
	}

	@NotNull
	@Override
	public String getUrl() {
		// The token is placed into the path as given. For example, token abc yields
		// authenticate/user/startsession/abc.
		return String.format("authenticate/user/startsession/%s", mPersistentToken);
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
		return TokenType.Persistent;
	}

	@NotNull
	@Override
	public TypeReference<Response<AccessTokenDto>> getResponseType() {
		return new TypeReference<Response<AccessTokenDto>>() {
		};
	}
}
