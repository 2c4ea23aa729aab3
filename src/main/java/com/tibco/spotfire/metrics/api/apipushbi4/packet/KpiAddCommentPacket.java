/*
 * Posts a comment to "kpi/addcomment". The constructor fills a CommentRequest with the object id
 * and text, and that same object is returned as the request body. The reply type is plain Object,
 * so any response content is left untyped.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.apipushbi4.Packet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A KpiAddComment packet.
 */
public class KpiAddCommentPacket implements Packet {

    /**
     * Body shape; its public fields are named ObjectId and Text as written, and serialization by
     * field would use those exact names as properties.
     */
    public static class CommentRequest {

        public String ObjectId;
        public String Text;
    }

    /**
     * Created once per packet and returned directly by getPostObject, so any change to it after
     * construction alters what is sent.
     */
    private CommentRequest mCommentRequest = new CommentRequest();

    public KpiAddCommentPacket(@NotNull String id, @NotNull String text) {
        mCommentRequest.ObjectId = id;
        mCommentRequest.Text = text;
    }

    @Override
    @Nullable
    public Object getPostObject() {
        return mCommentRequest;
    }

    @Override
    @NotNull
    public String getUrl() {
        return "kpi/addcomment";
    }

    @Override
    @NotNull
    public RequestType getRequestType() {
        return RequestType.Post;
    }

    @NotNull
    @Override
    public TypeReference<Object> getResponseType() {
        return new TypeReference<Object>() {};
    }

}
