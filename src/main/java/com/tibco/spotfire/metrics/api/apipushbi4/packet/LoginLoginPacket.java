/*
 * Logs in by POSTing the username and password as a LogOnInfo body to "login/login" and reading
 * the reply as a single String. The credentials are held in final fields, and a fresh LogOnInfo is
 * built from them on every getPostObject call.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.apipushbi4.Packet;
import com.tibco.spotfire.metrics.api.apipushbi4.dto.LogOnInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The LoginLogin packet.
 */
public class LoginLoginPacket implements Packet<String> {

    private final String mUsername;
    private final String mPassword;

    public LoginLoginPacket(@NotNull String username, @NotNull String password) {
        mUsername = username;
        mPassword = password;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        // A new object on each call means no body instance is shared or mutated between sends.
        final LogOnInfo logOnInfo = new LogOnInfo();
        logOnInfo.UserName = mUsername;
        logOnInfo.Password = mPassword;
        return logOnInfo;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "login/login";
    }

    @Override
    @NotNull
    public RequestType getRequestType() {
        return RequestType.Post;
    }

    @NotNull
    @Override
    public TypeReference<String> getResponseType() {
        // Typed as String, so the whole reply value is expected to deserialize to one string.
        return new TypeReference<String>() {
        };
    }

}
