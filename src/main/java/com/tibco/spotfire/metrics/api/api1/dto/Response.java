package com.tibco.spotfire.metrics.api.api1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A container for a response from the server.
 * Properties are serialized/deserialized using custom names.
 * @param <T> the content of the response object
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Response<T> {

    /**
     * Stays false when Success is absent from the JSON.
     */
    private boolean mSuccess;
    private List<ResponseMessage> mMessages;
    /**
     * T is erased at runtime, so callers must give Jackson the full generic type, for example with
     * a TypeReference. Without it the content comes back as plain maps.
     */
    private T mContent;

    public boolean isSuccess() {
        return mSuccess;
    }

    @JsonProperty("Success")
    public void setSuccess(boolean success) {
        this.mSuccess = success;
    }

    public List<ResponseMessage> getMessages() {
        return mMessages;
    }

    @JsonProperty("Messages")
    public void setMessages(List<ResponseMessage> messages) {
        this.mMessages = messages;
    }

    public T getContent() {
        return mContent;
    }

    @JsonProperty("Content")
    public void setContent(T content) {
        this.mContent = content;
    }
}
