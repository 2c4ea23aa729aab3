/*
 * Describes a POST that sends a username and password and receives a Response carrying an
 * AccessTokenDto. It declares TokenType.None and uses gzip. The constructor rejects a null for
 * either credential, logging the error first. getPostObject wraps the credentials in a PostObject,
 * whose public fields become the JSON body.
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
 * Rest call: POST authenticate/user/login
 */
public class UserLoginPacket extends Packet<Response<AccessTokenDto>> {
	private Log mLog;
	private String mUsername;
	private String mPassword;

	public UserLoginPacket(Log log, String username, String password) {
		if (log == null) throw new IllegalArgumentException("log");
		if (username == null) {
			IllegalArgumentException e = new IllegalArgumentException("username");
			log.error(UserLoginPacket.class, e, "UserLoginPacket: An instance of username is null");
			throw e;
		}
		// Empty strings pass; only null is rejected.
		if (password == null) {
			IllegalArgumentException e = new IllegalArgumentException("password");
			log.error(UserLoginPacket.class, e, "UserLoginPacket: An instance of password is null");
			throw e;
		}

		mLog = log;
		mUsername = username;
		mPassword = password;
	}

	@Nullable
	@Override
	public Object getPostObject() {
		// A new body object is built on each call from the values stored at construction.
		PostObject po = new PostObject();
		po.Username = mUsername;
		po.Password = mPassword;

		return po;
	}

	@NotNull
	@Override
	public String getUrl() {
		return "authenticate/user/login";
	}

	@NotNull
	@Override
	public RequestType getRequestType() {
		return RequestType.Post;
	}

	@Override
	public boolean isGziped() {
		return true;
	}

	@NotNull
	@Override
	public TokenType getTokenType() {
		return TokenType.None;
	}

	@NotNull
	@Override
	public TypeReference<Response<AccessTokenDto>> getResponseType() {
		return new TypeReference<Response<AccessTokenDto>>() {
		};
	}

	/**
	 * Jackson writes these public fields as the keys Username and Password, so renaming them
	 * changes the login request body.
	 */
	public static class PostObject {
		public String Username;
		public String Password;
	}
}
