/*
 * Declares asynchronous feed lookups, either all feeds as an AsyncList or one feed by id, with
 * each answer delivered through a Response callback.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import org.jetbrains.annotations.NotNull;

public interface FeedService {

    void getAllFeeds(@NotNull final Response<AsyncList<Feed>> callback);

    void getFeed(@NotNull final String id, @NotNull final Response<Feed> callback);
}
