/*
 * Describes a PUT that adds a comment to a KPI, using the session token and gzip. The URL always
 * carries parentCommentId=0. The body is a PostObject filled from the KPI id and comment text
 * given to the constructor, which rejects null for either one and logs it. The reply is read as a
 * plain Response with no typed payload.
 */
package com.tibco.spotfire.metrics.api.api1.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.api1.Packet;
import com.tibco.spotfire.metrics.api.api1.TokenType;
import com.tibco.spotfire.metrics.api.api1.dto.Response;
import com.tibco.spotfire.metrics.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rest call: PUT view/comment/?parentCommentId=0
 */
public class CommentPutCommentPacket extends Packet<Response> {
	private Log mLog;
	private String mKpiId;
	private String mComment;

	public CommentPutCommentPacket(Log log, String kpiId, String comment) {
		if (log == null) throw new IllegalArgumentException("log");
		if (kpiId == null) {
			IllegalArgumentException e = new IllegalArgumentException("kpiId");
			log.error(CommentPutCommentPacket.class, e, "CommentPutCommentPacket: An instance of kpiId is null");
			throw e;
		}
		if (comment == null) {
			IllegalArgumentException e = new IllegalArgumentException("comment");
			log.error(CommentPutCommentPacket.class, e, "CommentPutCommentPacket: An instance of comment is null");
			throw e;
		}

		mLog = log;
		mKpiId = kpiId;
		mComment = comment;
	}

	@Nullable
	@Override
	public Object getPostObject() {
		// A new PostObject is built on each call from the stored values. Jackson serializes public
		// fields under their own names, so KpiId and Comment become the JSON keys.
		PostObject po = new PostObject();
		po.KpiId = mKpiId;
		po.Comment = mComment;

		return po;
	}

	@NotNull
	@Override
	public String getUrl() {
		// String.format with no arguments returns the literal unchanged.
		return String.format("view/comment/?parentCommentId=0");
	}

	@NotNull
	@Override
	public RequestType getRequestType() {
		return RequestType.Put;
	}

	@Override
	public boolean isGziped() {
		return true;
	}

	@NotNull
	@Override
	public TokenType getTokenType() {
		return TokenType.Session;
	}

	@NotNull
	@Override
	public TypeReference<Response> getResponseType() {
		return new TypeReference<Response>() {
		};
	}

	/**
	 * Renaming these public fields changes the JSON keys in the request body.
	 */
	public static class PostObject {
		public String KpiId;
		public String Comment;
	}
}
