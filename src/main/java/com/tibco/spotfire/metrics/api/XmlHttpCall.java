package com.tibco.spotfire.metrics.api;

import com.fasterxml.jackson.core.type.TypeReference;

import java.net.MalformedURLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An interface that does an http request and returns the response.
 */
public interface XmlHttpCall {

    /**
     * @param url          the request url
     * @param requestType  the type of http request
     * @param postObject   the object to post
     * @param responseType the type the response is marshaled into
     * @return an object marshaled from the request response
     */
    @Nullable
    <T> T apiCall(@NotNull String url,
                  @NotNull RequestType requestType,
                  @Nullable Object postObject,
                  @NotNull TypeReference<T> responseType) throws MalformedURLException;
}
