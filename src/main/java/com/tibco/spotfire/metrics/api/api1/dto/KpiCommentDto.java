/*
 * Reads one comment on a KPI from JSON (comment id, KPI id, text, author id and display name, UTC
 * timestamp) and turns it into a model Comment through toComment. Properties not mapped here are
 * ignored.
 */
package com.tibco.spotfire.metrics.api.api1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.MutableComment;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KpiCommentDto {

    private String mKpiId;
    private String mComment;
    private String mUserId;
    /**
     * Jackson deserializes this as a java.util.Date, and toComment passes it straight to the model
     * constructor.
     */
    private Date mTimeStampUTC;
    private String mUserDisplayName;
    private String mCommentId;

    public String getKpiId() {
        return mKpiId;
    }

    @JsonProperty("KpiId")
    public void setKpiId(String kpiId) {
        this.mKpiId = kpiId;
    }

    public String getComment() {
        return mComment;
    }

    @JsonProperty("Comment")
    public void setComment(String comment) {
        this.mComment = comment;
    }

    public String getUserId() {
        return mUserId;
    }

    @JsonProperty("UserId")
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public Date getTimeStampUTC() {
        return mTimeStampUTC;
    }

    @JsonProperty("TimeStampUTC")
    public void setTimeStampUTC(Date timeStampUTC) {
        this.mTimeStampUTC = timeStampUTC;
    }

    public String getUserDisplayName() {
        return mUserDisplayName;
    }

    @JsonProperty("UserDisplayName")
    public void setUserDisplayName(String userDisplayName) {
        this.mUserDisplayName = userDisplayName;
    }

    public String getCommentId() {
        return mCommentId;
    }

    @JsonProperty("CommentId")
    public void setCommentId(String commentId) {
        this.mCommentId = commentId;
    }

    public Comment toComment() {
        // The KPI id fills both the second and the third constructor arguments, and every other
        // value comes from its matching field; no field is checked for null here.
        MutableComment comment = new MutableComment(mCommentId, mKpiId, mKpiId, mComment, mUserId, mUserDisplayName, mTimeStampUTC);
        // This last-update stamp is the local conversion time, separate from the comment's own
        // TimeStampUTC.
        comment.setLastUpdate(new Date());
        return comment;
    }

}
