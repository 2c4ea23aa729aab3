package com.tibco.spotfire.metrics.api.api1;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is an abstract class used for packaging up the data required to do a single api http request.
 */
public abstract class Packet<T> {

    /**
     * False for every new packet. DefaultApiRequest sets it on the first invalid-token reply, so a
     * packet is renewed and retried at most once. Reusing the same packet keeps the flag.
     */
    private boolean mHasRenewedTokens;

    /**
     * @return whether the packet has tried to renew the tokens
     */
    public boolean hasRenewedTokens() {
        return mHasRenewedTokens;
    }

    /**
     * @param hasRenewedTokens whether the packet has tried to renew the tokens
     */
    public void setRenewedTokens(boolean hasRenewedTokens) {
        mHasRenewedTokens = hasRenewedTokens;
    }


    /**
     * @return the object to post or null if no post object exists
     */
    @Nullable
    public abstract Object getPostObject();

    /**
     * @return the http request type
     */
    @NotNull
    public abstract RequestType getRequestType();

    /**
     * @return the response type
     */
    @NotNull
    public abstract TypeReference<T> getResponseType();


    /**
     * @return the type of token this packet requires (none, session, persistent)
     */
    @NotNull
    public abstract TokenType getTokenType();

    /**
     * @return the written http url without the api, server url or access token components
     */
    @NotNull
    public abstract String getUrl();

    /**
     * @return true if this packet requires using Gzip or false otherwise
     */
    public abstract boolean isGziped();
}
