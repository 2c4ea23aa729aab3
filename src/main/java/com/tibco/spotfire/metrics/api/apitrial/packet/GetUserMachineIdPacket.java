/*
 * Logs on by posting a name and password to Authentication.svc/Logon and expects a LogonResult;
 * the credentials stay in fields from construction until getPostObject copies them into a new
 * LogonRequest.
 */
package com.tibco.spotfire.metrics.api.apitrial.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.apitrial.Packet;
import com.tibco.spotfire.metrics.api.apitrial.dto.LogonRequest;
import com.tibco.spotfire.metrics.api.apitrial.dto.LogonResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GetUserMachineIdPacket implements Packet<LogonResult> {

    private String mName;
    private String mPassword;

    public GetUserMachineIdPacket(String name, String password) {
        mName = name;
        mPassword = password;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        LogonRequest request = new LogonRequest();
        request.name = mName;
        request.password = mPassword;
        return request;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "Authentication.svc/Logon";
    }

    @Override
    @NotNull
    public TypeReference<LogonResult> getResponseType() {
        return new TypeReference<LogonResult>() {
        };
    }
}
