package com.tibco.spotfire.metrics.api;

import com.fasterxml.jackson.core.type.TypeReference;

import java.net.MalformedURLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * In DefaultJsonHttpCall any request or parse failure returns null, so callers must check the
 * result; only a malformed URL is declared.
 */
public interface JsonHttpCall
{
	/**
	 * Issues a REST call and parses the result into an object
	 * @param urlString The server URL.
	 * @param requestType The HTTP request type.
	 * @param postObject An object which will be serialized into JSON as the body of the request.
	 *                   This parameter should be null for Get and Delete requests.
	 * @param typeReference The type the response is parsed into.
	 * @param <T> The result type.
	 * @return The result object
	 * @throws MalformedURLException If the URL is malformed.
	 */
	@Nullable
	<T> T apiCall(@NotNull final String urlString, @NotNull final RequestType requestType,
			  @Nullable final Object postObject, @NotNull final TypeReference<T> typeReference)
			  throws MalformedURLException;
}
