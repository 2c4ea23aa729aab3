/*
 * Jackson target for one comment record, with fields for id, view entity id, user name, text and
 * creation date. The @JsonProperty on each setter maps the capitalized JSON key, such as
 * "UserName", onto its field. Unknown keys are ignored, so extra server fields do not break
 * parsing. Missing keys leave the fields null.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentDto {

    private String mId;
    private String mViewEntityId;
    private String mUserName;
    private String mText;
    private Date mCreated;

    public String getId() {

        return mId;
    }

    @JsonProperty("Id")
    public void setId(String id) {

        mId = id;
    }

    public String getViewEntityId() {

        return mViewEntityId;
    }

    @JsonProperty("ViewEntityId")
    public void setViewEntityId(String viewEntityId) {

        mViewEntityId = viewEntityId;
    }

    public String getUserName() {

        return mUserName;
    }

    @JsonProperty("UserName")
    public void setUserName(String userName) {

        mUserName = userName;
    }

    public String getText() {

        return mText;
    }

    @JsonProperty("Text")
    public void setText(String text) {

        mText = text;
    }

    public Date getCreated() {

        return mCreated;
    }

    @JsonProperty("Created")
    public void setCreated(Date created) {

        mCreated = created;
    }
}
