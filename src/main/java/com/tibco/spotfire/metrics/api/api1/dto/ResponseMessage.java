/*
 * Pairs a ResponseCode with a text message, each set from the JSON properties Code and Message;
 * other properties are ignored.
 */
package com.tibco.spotfire.metrics.api.api1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Code and message describing the result of an operation
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseMessage {

    /**
     * Jackson resolves the Code text to the ResponseCode constant with the same name.
     */
    private ResponseCode mCode;
    private String mMessage;

    public ResponseCode getCode() {
        return mCode;
    }

    @JsonProperty("Code")
    public void setCode(ResponseCode code) {
        this.mCode = code;
    }

    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("Message")
    public void setMessage(String message) {
        this.mMessage = message;
    }

}
