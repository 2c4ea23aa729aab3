/*
 * Runs one packet against a connection. It builds the full url with the session token as
 * accessToken, calls the JSON http layer, and checks any Response-typed result for messages and
 * success. An INVALID_TOKEN message triggers one renewal: the packet is marked as renewed, a
 * nested request trades the persistent token for a session token, the new token is stored on the
 * connection's Api1Data, and the same packet is sent again. The renewed flag on the packet stops a
 * second round. Other messages are logged and dispatched as MESSAGE_RECEIVED events. A Response
 * that reports failure throws UnsuccessfulResponseException.
 */
package com.tibco.spotfire.metrics.api.api1;

import com.tibco.spotfire.metrics.api.ApiEvents;
import com.tibco.spotfire.metrics.api.JsonHttpCall;
import com.tibco.spotfire.metrics.api.api1.dto.AccessTokenDto;
import com.tibco.spotfire.metrics.api.api1.dto.Response;
import com.tibco.spotfire.metrics.api.api1.dto.ResponseCode;
import com.tibco.spotfire.metrics.api.api1.dto.ResponseMessage;
import com.tibco.spotfire.metrics.api.api1.packet.UserStartSessionPacket;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.MutableConnection;
import com.tibco.spotfire.metrics.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of {@link ApiRequest}.
 */
public class DefaultApiRequest<T> implements ApiRequest<T> {

    public static final String NOTIFICATION_MESSAGE_RECEIVED = "API1_MESSAGE_RECEIVED";
    private Log mLog;
    private Packet<T> mPacket;
    private MutableConnection mConnection;
    private JsonHttpCall mJsonHttpCall;
    private EventDispatcher mEventDispatcher;

    public DefaultApiRequest(Log log,
                             Packet<T> packet,
                             MutableConnection connection,
                             JsonHttpCall jsonHttpCall,
                             EventDispatcher eventDispatcher) {
        if (log == null) {
            throw new IllegalArgumentException("log");
        }

        if (packet == null) {
            IllegalArgumentException e = new IllegalArgumentException("packet");
            log.error(DefaultApiRequest.class, e, "DefaultApiRequest: An instance of packet is null");
            throw e;
        }

        if (connection == null) {
            IllegalArgumentException e = new IllegalArgumentException("connection");
            log.error(DefaultApiRequest.class, e, "DefaultApiRequest: An instance of connection is null");
            throw e;
        }

        if (jsonHttpCall == null) {
            IllegalArgumentException e = new IllegalArgumentException("jsonHttpCall");
            log.error(DefaultApiRequest.class, e, "DefaultApiRequest: An instance of jsonHttpCall is null");
            throw e;
        }

        if (eventDispatcher == null) {
            IllegalArgumentException e = new IllegalArgumentException("eventDispatcher");
            log.error(DefaultApiRequest.class, e, "DefaultApiRequest: An instance of eventDispatcher is null");
            throw e;
        }

        mLog = log;
        mPacket = packet;
        mConnection = connection;
        mJsonHttpCall = jsonHttpCall;
        mEventDispatcher = eventDispatcher;
    }

    /**
     * Performs an http request and returns the result.
     *
     * @return the response from the api call
     */
    @Override
    @Nullable
    public T apiCall() throws UnsuccessfulResponseException {

        // A packet url with its own query string gets "&" so that accessToken joins that query;
        // otherwise "/?" starts one. For example, "kpi/list" becomes server +
        // "/api/kpi/list/?accessToken=...", and "kpi?id=5" becomes server +
        // "/api/kpi?id=5&accessToken=...".
        String accessTokenPrefix = "/?";
        if (mPacket.getUrl().contains("?")) {
            accessTokenPrefix = "&";
        }

        // A connection without Api1Data gets an empty one attached, so this call and any later
        // token renewal find data to read and write.
        Api1Data apiData = mConnection.getApiDataCast(Api1Data.class);
        if (apiData == null) {
            apiData = new Api1Data();
            mConnection.setApiData(apiData);
        }

        String url = null;
        try {
            // The token is URL-encoded so that its characters cannot break the query string. Java
            // always supports UTF-8, so the catch is not expected to run.
            url = String.format("%s/api/%s%saccessToken=%s",
                    mConnection.getUrl(),
                    mPacket.getUrl(),
                    accessTokenPrefix,
                    URLEncoder.encode(apiData.getSessionToken(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            mLog.error(DefaultApiRequest.class, e, e.getMessage());
            throw new RuntimeException(e);
        }

        // the access token is left out of the log
        mLog.info(DefaultApiRequest.class, String.format("Api Request: %s/api/%s", mConnection.getUrl(), mPacket.getUrl()));
        T response = null;
        try {
            // A MalformedURLException is logged and leaves response null, and that null is
            // returned without the Response checks.
            response = mJsonHttpCall.apiCall(url,
                    mPacket.getRequestType(),
                    mPacket.getPostObject(),
                    mPacket.getResponseType());
        } catch (MalformedURLException e) {
            //probably an invalid server url
            mLog.warn(DefaultApiRequest.class, e.getMessage());
            //return null
        }

        // Only Response results carry messages and a success flag. Other result types, such as a
        // plain list, are returned unchecked.
        if (response instanceof Response) {
            Response<?> responseCast = (Response<?>) response;
            List<ResponseMessage> responseMessages = responseCast.getMessages();

            if (responseMessages != null) {
                for (ResponseMessage message : responseMessages) {
                    // An invalid token on a packet that has not yet been renewed abandons this
                    // result and returns the retried one. Messages after it are neither logged nor
                    // dispatched.
                    if (message.getCode() == ResponseCode.INVALID_TOKEN && !mPacket.hasRenewedTokens()) {
                        return validateToken();
                    }
                    mLog.info(DefaultApiRequest.class, String.format("Received message: %s", message.getMessage()));
                    mEventDispatcher.sendEvent(ApiEvents.MESSAGE_RECEIVED, message.getMessage(), null);
                }
            }

            // Messages are dispatched before this check, so the listeners still hear them when the
            // call fails.
            if (!responseCast.isSuccess()) {
                throw new UnsuccessfulResponseException();
            }
        }

        return response;
    }


    /**
     * Attempts to renew the session token and repeat the request.
     * If the packet takes no token, needs a persistent token, or a session token
     * cannot be generated then it returns null.
     */
    private T validateToken() throws UnsuccessfulResponseException {
        T result = null;//assume failure
        // The flag is set first so that the retried request, which reuses this packet, does not
        // renew again if the new token is also rejected.
        mPacket.setRenewedTokens(true);

        if (mPacket.getTokenType() == TokenType.None) {
            mLog.warn(DefaultApiRequest.class, String.format("Tried to renew the token for an API call that does not take a token: %s", mPacket.getUrl()));
        } else if (mPacket.getTokenType() == TokenType.Persistent) {
            mLog.info(DefaultApiRequest.class, "Persistent token is no longer valid.");
            // A rejected persistent token cannot be renewed here, so listeners are asked to
            // authenticate and null is returned.
            mEventDispatcher.sendEvent(ApiEvents.NEED_AUTHENTICATION);
        } else {
            String sessionToken = getSessionToken();
            if (sessionToken == null) {
                mLog.info(DefaultApiRequest.class, "Unable to renew the session token.");
            } else {
                Api1Data api1Data = mConnection.getApiDataCast(Api1Data.class);
                // This is non-null because apiCall attached Api1Data to this connection before
                // sending.
                api1Data.setSessionToken(sessionToken);

                // A new request on the same packet and connection picks up the new session token
                // when it rebuilds the url.
                ApiRequest<T> request = new DefaultApiRequest<>(mLog,
                        mPacket,
                        mConnection,
                        mJsonHttpCall,
                        mEventDispatcher);
                result = request.apiCall();
            }
        }

        return result;
    }

    /**
     * Retrieves a session token from the api server.
     *
     * @return a session token or null if unable to generate one.
     * @throws UnsuccessfulResponseException if the server reports an unsuccessful response
     */
    private String getSessionToken() throws UnsuccessfulResponseException {
        // Reads the persistent token from the connection's Api1Data. If the start-session call
        // itself reports an invalid token, its own fresh packet goes through validateToken by the
        // same rules.
        UserStartSessionPacket packet = new UserStartSessionPacket(mLog,
                mConnection.getApiDataCast(Api1Data.class).getPersistentToken());
        ApiRequest<Response<AccessTokenDto>> request = new DefaultApiRequest<>(mLog,
                packet,
                mConnection,
                mJsonHttpCall,
                mEventDispatcher);
        Response<AccessTokenDto> response = request.apiCall();
        // A null response or missing content yields null, which validateToken treats as a failed
        // renewal.
        return (response != null && response.getContent() != null) ? response.getContent().getToken() : null;
    }

}
