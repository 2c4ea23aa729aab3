/*
 * Sends one HTTP request and maps the JSON response body onto a caller-supplied type with Jackson.
 * apiCall serializes the optional body and builds the request for the chosen method. It then asks
 * for gzip, executes the request on the injected HttpClient and parses the reply. Serialization,
 * transport and parse failures all end as a logged warning and a null result. The nested
 * DateDeserializer turns JSON date strings in several layouts into Date values, reading them as
 * UTC when no offset is given.
 */
package com.tibco.spotfire.metrics.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tibco.spotfire.metrics.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultJsonHttpCall implements JsonHttpCall
{
	Log mLog;
	/**
	 * The same mapper writes request bodies and reads responses, so its configuration affects both
	 * directions.
	 */
	ObjectMapper mObjectMapper;
	HttpClient mHttpClient;

	public DefaultJsonHttpCall(@NotNull final Log log,
						   @NotNull final ObjectMapper objectMapper,
						   @NotNull final HttpClient httpClient)
	{
		if (log == null)
		{
			throw new IllegalArgumentException("log");
		}
		if (objectMapper == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("objectMapper");
			log.error(DefaultJsonHttpCall.class, exception, "DefaultJsonHttpCall: An instance of objectMapper is null");
			throw exception;
		}
		if (httpClient == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("httpClient");
			log.error(DefaultJsonHttpCall.class, exception, "DefaultJsonHttpCall: An instance of httpClient is null");
			throw exception;
		}
		mLog = log;
		mObjectMapper = objectMapper;
		mHttpClient = httpClient;
	}

	/**
	 * The HTTP status code is not inspected: any response with a body is parsed into
	 * typeReference. A body that does not fit the type raises a Jackson IOException, which is
	 * logged and gives null.
	 */
	@Nullable
	@Override
	public <T> T apiCall(@NotNull String urlString, @NotNull RequestType requestType, @Nullable Object postObject, @NotNull TypeReference<T> typeReference) throws MalformedURLException
	{
		// If serialization fails, the request is not sent and null is returned.
		String postData = null;
		if (postObject != null)
		{
			try
			{
				postData = mObjectMapper.writeValueAsString(postObject);
			}
			catch (JsonProcessingException ex)
			{
				mLog.warn(DefaultJsonHttpCall.class, ex.getMessage());
				return null;
			}
		}

		// Support the following request types for now: Get, Post, Put and Delete
		HttpUriRequest request;
		// Only Put and Post attach the serialized body; Delete and Get ignore postObject. None,
		// Head, Trace and Connect fall through to default and are sent as GET.
		switch (requestType)
		{
			case Put:
				final HttpPut put = new HttpPut(urlString);
				if (postData != null)
				{
					// The header is set before the entity is built, so if building the entity
					// fails the request still goes out with this Content-Type and no body.
					put.setHeader(new BasicHeader("Content-Type", "application/json;charset=utf-8"));
					try
					{
						final StringEntity entity = new StringEntity(postData, "utf-8");
						put.setEntity(entity);
					}
					catch (UnsupportedEncodingException ex)
					{
						mLog.warn(DefaultJsonHttpCall.class, ex.getMessage());
					}
				}
				request = put;
				break;
			case Post:
				final HttpPost post = new HttpPost(urlString);
				if (postData != null)
				{
					post.setHeader(new BasicHeader("Content-Type", "application/json;charset=utf-8"));
					try
					{
						final StringEntity entity = new StringEntity(postData, "utf-8");
						post.setEntity(entity);
					}
					catch (UnsupportedEncodingException ex)
					{
						mLog.warn(DefaultJsonHttpCall.class, ex.getMessage());
					}
				}
				request = post;
				break;
			case Delete:
				request = new HttpDelete(urlString);
				break;
			case Get:
			default:
				request = new HttpGet(urlString);
				break;
		}

		// The response is unwrapped below only when the server labels it with Content-Encoding
		// gzip; otherwise the stream is read as is.
		request.addHeader("Accept-Encoding", "gzip");

		// the parsed response object
		T returnObject = null;
		try
		{
			final HttpResponse response = mHttpClient.execute(request);
			// A response without an entity leaves returnObject null, and the method returns null
			// without logging.
			if (response.getEntity() != null)
			{
				InputStream is = response.getEntity().getContent();
				// unwrap gzip-encoded responses
				final Header contentEncoding = response.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
				{
					is = new GZIPInputStream(is);
				}
				returnObject = mObjectMapper.readValue(is, typeReference);
			}
		}
		catch (IOException | IllegalStateException ex)
		{
			// Transport errors, gzip errors and Jackson parse errors all arrive here as
			// IOException, so every failure mode ends as a warning and a null return.
			mLog.warn(DefaultJsonHttpCall.class, ex.getMessage());
		}

		return returnObject;
	}

	/**
	 * Strips a trailing Z, then tries each pattern in array order under a lock. It returns the
	 * first successful parse, or null when none matches.
	 */
	public static class DateDeserializer extends JsonDeserializer< Date >
	{
		/**
		 * parse(String) accepts trailing text, so a value with milliseconds but no offset already
		 * matches the pattern without them and the milliseconds are dropped.
		 */
		private static final SimpleDateFormat[] mSimpleDateFormats = new SimpleDateFormat[] {
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US),
			new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
			new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US),
			new SimpleDateFormat("yyyy-MM-dd")
		};
		/**
		 * Applied to every format before it parses, so strings without an offset are read as UTC.
		 */
		public static final TimeZone mTimeZone = TimeZone.getTimeZone("UTC");

		@Override
		public Date deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException
		{

			final String dateString = jp.getText();
			Date parsedDate = null;
			// Without text, null is returned before any format is tried.
			if (dateString == null)
			{
				return null;
			}

			// get rid of the trailing 'Z' if it exists
			final String fixedDateString;
			// Example: "2015-03-01T10:00:00Z" becomes "2015-03-01T10:00:00". The first pattern
			// then fails for lack of an offset and the second for lack of milliseconds. The third
			// succeeds, reading the time as UTC.
			if (dateString.endsWith("Z"))
			{
				fixedDateString = dateString.replace("Z", "");
			}
			else
			{
				fixedDateString = dateString;
			}

			// The formats are static and SimpleDateFormat keeps mutable state while parsing, so
			// concurrent deserializations must not use them at the same time.
			synchronized (mSimpleDateFormats)
			{
			// Order matters: the date-only pattern comes last because parse accepts trailing text.
			// Placed earlier, it would match full timestamps and drop the time of day.
			for (SimpleDateFormat format: mSimpleDateFormats)
			{
				// reset the timezone before each parse call so all dates are parsed as UTC
				format.setTimeZone(mTimeZone);
				try
				{
					parsedDate = format.parse(fixedDateString);
					if (parsedDate != null)
					{
						break;
					}
				} catch (ParseException pe)
				{
					// try the next format
				}
			}
			}
			// Null when every pattern threw ParseException.
			return parsedDate;
		}
	}
}
