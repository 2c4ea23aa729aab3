/*
 * Holds a user's access token and its UTC expiry, filled by Jackson through the setters mapped to
 * UserId, Token and ExpireDateTimeUTC. JSON properties without a matching setter are ignored
 * instead of failing deserialization.
 */
package com.tibco.spotfire.metrics.api.api1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessTokenDto {

    private String mUserId;
    private String mToken;
    /**
     * Jackson parses this into a java.util.Date, so the text formats it accepts follow the
     * mapper's date settings.
     */
    private Date mExpireDateTimeUTC;

    public String getUserId() {
        return mUserId;
    }

    @JsonProperty("UserId")
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    @JsonProperty("Token")
    public void setToken(String token) {
        this.mToken = token;
    }

    public Date getExpireDateTimeUTC() {
        return mExpireDateTimeUTC;
    }

    @JsonProperty("ExpireDateTimeUTC")
    public void setExpireDateTimeUTC(Date expireDateTimeUTC) {
        this.mExpireDateTimeUTC = expireDateTimeUTC;
    }

}
