package com.tibco.spotfire.metrics.api;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One checker per server API; DefaultApiManager asks each checker in turn whether it accepts a
 * URL.
 */
public interface ApiChecker
{
	@NotNull
	Api getApi();

	/**
	 * Is the given server supported by the API.
	 * @param serverUrl The server URL or GUID.
	 * @return True if the server is supported
	 */
	boolean isValidServer(@NotNull final String serverUrl);

	/**
	 * Verify that the provided credentials can be used to connect to the given server.
	 * @param serverUrl The server URL or GUID.
	 * @param serverName The servername.
	 * @param password The password.
	 * @return Returns null if the credentials cannot be used to connect to the server,
	 * otherwise a Serializable token, which is either credentials for the server or session information.
	 */
	@Nullable
	Serializable verifyServerCredentials(@NotNull String serverUrl, @NotNull String serverName, @NotNull String password);

	/**
	 * Takes the token returned by verifyServerCredentials and may return null when no user id is
	 * available.
	 */
	@Nullable
	String getUserId(@NotNull final Serializable credentials);
}
