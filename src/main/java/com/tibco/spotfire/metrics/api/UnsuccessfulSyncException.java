package com.tibco.spotfire.metrics.api;

/**
 * This exception is thrown when the client is unable to sync with the server.
 */
public class UnsuccessfulSyncException extends Exception {

    private static final long serialVersionUID = 1589604924882417790L;

    /**
     * Uses the default sync failure message; the cause-only constructor below reuses the same
     * text.
     */
    public UnsuccessfulSyncException() {
        super("Unable to sync with server.");
    }

    public UnsuccessfulSyncException(String message){
        super(message);
    }

    public UnsuccessfulSyncException(String message, Throwable cause){
        super(message, cause);
    }

    public UnsuccessfulSyncException(Throwable cause){
        super("Unable to sync with server.", cause);
    }
}
