package com.tibco.spotfire.metrics.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps a server URL to the ApiChecker for its API; null means no supported API accepts it.
 */
public interface ApiManager
{
	/**
	 * Get the ApiChecker that can check if the given URL is a valid server
	 * and verify server credentials for the given server.
	 * @param url The server URL.
	 * @return the ApiChecker or null if the URL is not supported.
	 */
	@Nullable
	ApiChecker getApiCheckerForUrl(@NotNull final String url);
}
