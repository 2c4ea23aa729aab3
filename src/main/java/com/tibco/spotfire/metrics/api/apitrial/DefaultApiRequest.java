/*
 * Sends one trial-API packet over a connection and returns the deserialized reply. apiCall makes
 * sure the connection carries an ApiTrialData, builds the full URL from the connection's base url
 * and the packet path, fills a missing machine id into BaseRequest bodies, and posts through
 * XmlHttpCall. Server messages in a BaseResponse reply are logged and published as
 * MESSAGE_RECEIVED events. The connection's api data is shared state: it is created here on first
 * use and read for the machine id on every call.
 */
package com.tibco.spotfire.metrics.api.apitrial;

import com.tibco.spotfire.metrics.api.ApiEvents;
import com.tibco.spotfire.metrics.api.RequestType;
import com.tibco.spotfire.metrics.api.XmlHttpCall;
import com.tibco.spotfire.metrics.api.apitrial.dto.BaseRequest;
import com.tibco.spotfire.metrics.api.apitrial.dto.BaseResponse;
import com.tibco.spotfire.metrics.api.apitrial.dto.Message;
import com.tibco.spotfire.metrics.eventdispatcher.EventDispatcher;
import com.tibco.spotfire.metrics.model.MutableConnection;
import com.tibco.spotfire.metrics.util.Log;

import java.net.MalformedURLException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The default implementation of the ApiRequest interface.
 */
public class DefaultApiRequest<T> implements ApiRequest<T> {

    private Log mLog;
    private Packet<T> mPacket;
    private MutableConnection mConnection;
    private XmlHttpCall mXmlHttpCall;
    private EventDispatcher mEventDispatcher;

    /**
     * Instantiates a new instance of the DefaultApiRequest class.
     *
     * @param log The log.
     * @param packet The packet to send.
     * @param connection The connection to hit.
     * @param xmlHttpCall The XmlHttpCall to use.
     * @param eventDispatcher The EventDispatcher.
     */
    public DefaultApiRequest(Log log, Packet<T> packet, MutableConnection connection, XmlHttpCall xmlHttpCall, EventDispatcher eventDispatcher) {
        if (log == null) {
            throw new IllegalArgumentException("log");
        }
        if (packet == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("packet");
            log.error(DefaultApiRequest.class, ex, "DefaultApiRequest: An instance of packet is null");
            throw ex;
        }
        if (connection == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("connection");
            log.error(DefaultApiRequest.class, ex, "DefaultApiRequest: An instance of connection is null");
            throw ex;
        }
        if (xmlHttpCall == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("xmlHttpCall");
            log.error(DefaultApiRequest.class, ex, "DefaultApiRequest: An instance of xmlHttpCall is null");
            throw ex;
        }
        if (eventDispatcher == null) {
            final IllegalArgumentException ex = new IllegalArgumentException("eventDispatcher");
            log.error(DefaultApiRequest.class, ex, "DefaultApiRequest: An instance of eventDispatcher is null");
            throw ex;
        }
        mLog = log;
        mPacket = packet;
        mConnection = connection;
        mXmlHttpCall = xmlHttpCall;
        mEventDispatcher = eventDispatcher;
    }

    @Override
    @Nullable
    public T apiCall() {
        // Delegates with failure events enabled.
        return apiCall(true);
    }

    /**
     * Returns the deserialized reply, or null when the URL is malformed or the call yields
     * nothing.
     */
    @Override
    public T apiCall(boolean sendFailureEvents) {
        // Get the ApiData...
        ApiTrialData apiData = mConnection.getApiDataCast(ApiTrialData.class);
        // A connection without api data gets an empty ApiTrialData stored on it, so this and later
        // calls always have an object to read. Its machine id stays null until it is set
        // elsewhere.
        if (apiData == null) {
            apiData = new ApiTrialData();
            mConnection.setApiData(apiData);
        }

        // Create the url...
        final String url = String.format("%s/Services/%s", mConnection.getUrl(), mPacket.getUrl());
        // The url is the base url, then "/Services/", then the packet path; a base of "srv" with
        // path "kpi/favorites" gives "srv/Services/kpi/favorites".
        mLog.info(DefaultApiRequest.class, "Api Request: ", url);

        // Get the packet post object.
        final Object postObj = mPacket.getPostObject();
        // Only BaseRequest bodies get the machine id; other bodies, including null, are sent
        // unchanged.
        if ((postObj != null) && (postObj instanceof BaseRequest)) {
            // An id already set on the body is kept; only a null one is replaced from the
            // connection's ApiTrialData, whose value may itself still be null.
            if (((BaseRequest) postObj).machineId == null) {
                ((BaseRequest) postObj).machineId = apiData.getMachineId();
            }
        }

        // Make the appropriate api call and get the response.
        T t = null;
        // Every packet is sent as a POST whatever the endpoint; the packet supplies only the path,
        // body and response type.
        try {
            t = mXmlHttpCall.apiCall(url, RequestType.Post, postObj, mPacket.getResponseType());
        }
        catch (MalformedURLException e) {
            // A malformed URL is logged as a warning and leaves t null, so the method returns null
            // instead of throwing; other exceptions from the call are not caught here.
            mLog.warn(DefaultApiRequest.class, e, e.getMessage());
        }

        // Retreive any messages returned from the server...
        if (t instanceof BaseResponse) {
            // A null list means no messages. Each message with non-null content is logged and then
            // posted as a MESSAGE_RECEIVED event carrying that text, in list order.
            final List<Message> messages = ((BaseResponse) t).messages;
            if (messages != null) {
                for (Message message : ((BaseResponse) t).messages) {
                    final String messageContent = message.content;
                    if (messageContent != null) {
                        mLog.info(DefaultApiRequest.class, "Received Message: ", messageContent);
                        mEventDispatcher.postEvent(ApiEvents.MESSAGE_RECEIVED, messageContent, null);
                    }
                }
            }
        }
        // The reply is returned whether or not it carried messages.
        return t;
    }

}
