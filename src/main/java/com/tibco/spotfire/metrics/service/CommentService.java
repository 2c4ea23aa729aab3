/*
 * Declares asynchronous comment operations: listing the comments under a Kpi or a parent id,
 * fetching one comment by id, and adding a comment under a parent. Results arrive through the
 * callback passed in, not through return values.
 */
package com.tibco.spotfire.metrics.service;

import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.util.EmptyResponse;
import com.tibco.spotfire.metrics.util.asynclist.AsyncList;

import org.jetbrains.annotations.NotNull;

/**
 * The Kpi and String overloads of getComments both deliver an AsyncList of Comment to the
 * callback.
 */
public interface CommentService {
    void getComments(@NotNull Kpi kpi, @NotNull Response<AsyncList<Comment>> onComplete);
    void getComments(@NotNull String parentId, @NotNull Response<AsyncList<Comment>> onComplete);
    void getComment(@NotNull String commentId, @NotNull Response<Comment> onComplete);
    void addComment(@NotNull String parentId, @NotNull String content, EmptyResponse onComplete);
}
