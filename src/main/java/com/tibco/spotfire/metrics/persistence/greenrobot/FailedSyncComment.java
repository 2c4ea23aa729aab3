/*
 * Entity holding only a comment id, which its DAO stores as the single primary-key column of its
 * table; the empty constructor leaves the id null.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

/**
 * Entity mapped to table "FAILED_SYNC_COMMENT".
 */
public class FailedSyncComment {

    private String CommentId;

    public FailedSyncComment() {
    }

    public FailedSyncComment(String CommentId) {
        this.CommentId = CommentId;
    }

    public String getCommentId() {
        return CommentId;
    }

    public void setCommentId(String CommentId) {
        this.CommentId = CommentId;
    }

}
