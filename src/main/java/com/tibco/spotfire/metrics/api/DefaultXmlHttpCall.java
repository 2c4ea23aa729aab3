/*
 * Sends one HTTP request with an XML body and maps the XML response onto a caller-supplied type,
 * using a Jackson XmlMapper built in the constructor. The mapper ignores unknown elements and
 * routes every String and Date through NetDeserializer. NetDeserializer turns elements flagged
 * i:nil="true" into null and passes all others on to the plain string deserializer or the nested
 * DateDeserializer. apiCall follows the same path as DefaultJsonHttpCall: serialize, rewrite the
 * namespace declaration, build the request, ask for gzip, execute, unwrap and parse, with failures
 * logged and returned as null.
 */
package com.tibco.spotfire.metrics.api;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.deser.std.StringDeserializer;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.deser.FromXmlParser;
import javax.xml.stream.XMLStreamReader;
import com.tibco.spotfire.metrics.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;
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

public class DefaultXmlHttpCall implements XmlHttpCall
{
	/**
	 * Non-greedy, so it matches a single xmlns="..." attribute and stops at that attribute's
	 * closing quote rather than at the last quote in the document.
	 */
	private static final Pattern mXmlnsPattern = Pattern.compile("xmlns=\".*?\"");
	private Log mLog;
	private HttpClient mHttpClient;
	/**
	 * Created and configured in the constructor, and held by this instance only.
	 */
	private XmlMapper mXmlMapper;

	public DefaultXmlHttpCall(@NotNull final Log log, @NotNull final HttpClient httpClient)
	{
		if (log == null)
		{
			throw new IllegalArgumentException("log");
		}
		if (httpClient == null)
		{
			IllegalArgumentException exception = new IllegalArgumentException("httpClient");
			log.error(DefaultXmlHttpCall.class, exception, "DefaultXmlHttpCall: An instance of httpClient is null");
			throw exception;
		}
		mLog = log;
		mHttpClient = httpClient;

		mXmlMapper = new XmlMapper();

		// Response elements with no matching property are skipped instead of failing the whole
		// parse.
		mXmlMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

		// elements marked with i:nil="true" are deserialized as null
		final SimpleModule simpleModule = new SimpleModule("MetricsModule")
			.addDeserializer(String.class, new NetDeserializer<>(new StringDeserializer()))
			.addDeserializer(Date.class, new NetDeserializer<>(new DateDeserializer()));

		// The module must be registered before any apiCall, so that the nil check applies to every
		// String and Date property.
		mXmlMapper.registerModule(simpleModule);
	}

	@Nullable
	@Override
	public <T> T apiCall(@NotNull final String urlString, @NotNull final RequestType requestType, @Nullable final Object postObject, @NotNull final TypeReference<T> typeReference) throws MalformedURLException
	{
		String postData = null;
		if (postObject != null)
		{
			try
			{
				postData = mXmlMapper.writeValueAsString(postObject);
				// replace the first generated xmlns declaration with the XMLSchema-instance namespace
				postData = mXmlnsPattern.matcher(postData).replaceFirst("xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"");
			}
			catch (JsonProcessingException ex)
			{
				mLog.warn(DefaultXmlHttpCall.class, ex, ex.getMessage());
				return null;
			}
		}

		// Support the following request types for now: Get, Post, Put and Delete
		HttpUriRequest request;
		// Same mapping as the JSON call: Put and Post carry the body, Delete and Get do not, and
		// None, Head, Trace and Connect are sent as GET.
		switch (requestType)
		{
			case Put:
				final HttpPut put = new HttpPut(urlString);
				if (postData != null)
				{
					// If the entity cannot be built, the request still goes out with this header
					// and no body.
					put.setHeader(new BasicHeader("Content-Type", "application/xml;charset=utf-8"));
					try
					{
						final StringEntity entity = new StringEntity(postData, "utf-8");
						put.setEntity(entity);
					}
					catch (UnsupportedEncodingException ex)
					{
						mLog.warn(DefaultXmlHttpCall.class, ex, ex.getMessage());
					}
				}
				request = put;
				break;
			case Post:
				final HttpPost post = new HttpPost(urlString);
				if (postData != null)
				{
					post.setHeader(new BasicHeader("Content-Type", "application/xml;charset=utf-8"));
					try
					{
						final StringEntity entity = new StringEntity(postData, "utf-8");
						post.setEntity(entity);
					}
					catch (UnsupportedEncodingException ex)
					{
						mLog.warn(DefaultXmlHttpCall.class, ex, ex.getMessage());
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

		request.addHeader("Accept-Encoding", "gzip");

		// the parsed response object
		T returnObject = null;
		try
		{
			final HttpResponse response = mHttpClient.execute(request);
			// Returns null early when the response has no entity. Otherwise the body is parsed
			// whatever the HTTP status is.
			if (response.getEntity() == null)
			{
				return null;
			}
			InputStream is = response.getEntity().getContent();
			// unwrap gzip-encoded responses
			final Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
			{
				is = new GZIPInputStream(is);
			}
			returnObject = mXmlMapper.readValue(is, typeReference);
		}
		catch (IOException | IllegalStateException ex)
		{
			// Logs the exception object as well as its message, unlike the JSON call, then returns
			// the result, which is still null.
			mLog.warn(DefaultXmlHttpCall.class, ex, ex.getMessage());
		}

		return returnObject;
	}

	/**
	 * Accepts only the yyyy-MM-dd'T'HH:mm:ss layout, in the JVM default time zone because none is
	 * set. Fractional seconds or an offset after the seconds are ignored as trailing text, and
	 * anything that does not match gives null.
	 */
	public static class DateDeserializer extends JsonDeserializer< Date >
	{
		public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		@Override
		public Date deserialize(final JsonParser jp, final DeserializationContext ctxt) throws IOException
		{
			final String dateString = jp.getText();
			Date parsedDate;
			try
			{
				// The formatter is static and SimpleDateFormat is not thread-safe, so each parse
				// holds the formatter's lock.
				synchronized (DATE_FORMAT)
				{
					parsedDate = DATE_FORMAT.parse(dateString);
				}
			}
			catch (ParseException ex)
			{
				parsedDate = null;
			}
			return parsedDate;
		}
	}


	/**
	 * Wraps another deserializer; if the current element carries i:nil="true", it skips the
	 * element's content and returns null.
	 */
	public static class NetDeserializer<T> extends JsonDeserializer< T >
	{
		/**
		 * The wrapped deserializer handles every element that does not carry a true nil flag.
		 */
		private JsonDeserializer< T > mJsonDeserializer;

		public NetDeserializer(@NotNull final JsonDeserializer< T > jsonDeserializer)
		{
			mJsonDeserializer = jsonDeserializer;
		}

		@Override
		public T deserialize (final JsonParser jp, final DeserializationContext ctxt) throws IOException
		{
			// The cast assumes the parser comes from an XmlMapper; any other parser causes a
			// ClassCastException.
			final FromXmlParser xp = (FromXmlParser) jp;
			final XMLStreamReader xmlStreamReader = xp.getStaxReader();
			final String XMLSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

			boolean isNil = false;
			// Attributes are read only when the StAX reader sits on a start element. Otherwise
			// isNil stays false and the value goes to the wrapped deserializer.
			if (xmlStreamReader.isStartElement() && xmlStreamReader.getAttributeCount() > 0)
			{
				// The lookup uses the namespace URI, not the prefix, so i:nil, xsi:nil or any
				// other prefix bound to XMLSchema-instance all match.
				final String nilAttribute = xmlStreamReader.getAttributeValue(XMLSI_NS, "nil");
				if(nilAttribute != null)
				{
					try
					{
						// parseBoolean ignores case: "true" or "TRUE" sets the flag, while
						// "false", "1" or any other text leaves it false.
						isNil = Boolean.parseBoolean(nilAttribute);
					}
					catch(Exception ex)
					{
						// ignore
					}
				}
			}
			T results = null;
			if (isNil)
			{
				// Skips the element's content itself instead of delegating, so the nil element is
				// not read as a value.
				jp.skipChildren();
			}
			else
			{
				results = mJsonDeserializer.deserialize(jp, ctxt);
			}
			return results;
		}
	}
}
