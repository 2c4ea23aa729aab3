/*
 * Describes a GET that asks for at most a given number of KPI comments made after a given date,
 * using the session token and gzip. The reply is a Response that wraps a list of KpiCommentDto.
 * The constructor checks its arguments, logging an error before it throws for a bad date or
 * number. The getters then supply the request's URL, method, token kind and Jackson target type,
 * and the request has no body.
 */
package com.tibco.spotfire.metrics.api.api1.packet;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.api1.Packet;
import com.tibco.spotfire.metrics.api.api1.TokenType;
import com.tibco.spotfire.metrics.api.api1.dto.KpiCommentDto;
import com.tibco.spotfire.metrics.api.api1.dto.Response;
import com.tibco.spotfire.metrics.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rest call: GET view/comment/commentsafter/?afterDateUTC={afterDateUTC}&number={number}
 */
public class CommentCommentsAfterPacket extends Packet<Response<List<KpiCommentDto>>> {
	Log mLog;
	Date mDate;
	int mNumber;

	public CommentCommentsAfterPacket(Log log, Date date, int number) {
		// The log is checked first and without logging, because the later failure paths use it to
		// record their errors.
		if (log == null) throw new IllegalArgumentException("log");
		if (date == null) {
			IllegalArgumentException e = new IllegalArgumentException("date");
			log.error(CommentCommentsAfterPacket.class, e, "CommentCommentsAfterPacket: An instance of date is null");
			throw e;
		}
		// Zero passes this check; only negative counts are rejected.
		if (number < 0) {
			IllegalArgumentException e = new IllegalArgumentException("number");
			log.error(CommentCommentsAfterPacket.class, e, "CommentCommentsAfterPacket: An instance of number is < 0");
			throw e;
		}

		mLog = log;
		mDate = date;
		mNumber = number;
	}

	@Nullable
	@Override
	public Object getPostObject() {
		return null;
	}

	@NotNull
	@Override
	public String getUrl() {
		// The time zone is forced to UTC before formatting, so the literal Z suffix is correct
		// whatever the device's default zone. For example, an instant at 14:30:00.250 UTC always
		// renders its time part as 14:30:00.250Z.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		TimeZone tz = TimeZone.getTimeZone("UTC");
		dateFormat.setTimeZone(tz);

		// With number 20, the query ends in &number=20.
		return String.format("view/comment/commentsafter/?afterDateUTC=%s&number=%d", dateFormat.format(mDate), mNumber);
	}

	@NotNull
	@Override
	public RequestType getRequestType() {
		return RequestType.Get;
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
	public TypeReference<Response<List<KpiCommentDto>>> getResponseType() {
		// The anonymous subclass keeps the full generic type, so Jackson can build the nested
		// List<KpiCommentDto> despite type erasure.
		return new TypeReference<Response<List<KpiCommentDto>>>() {
		};
	}
}
