package com.tibco.spotfire.metrics.datacontext;

/**
 * Exception indicating that the server is unavailable or could not be connected to.
 *
 */
public class ServerConnectionException extends Exception {

    private static final long serialVersionUID = 8396340069741067848L;
    
    /**
     * Uses a fixed default message.
     */
    public ServerConnectionException()
    {
        super("Unable to connect to server.");
    }
    
    public ServerConnectionException(String message)
    {
        super(message);
    }

    /**
     * Keeps the original failure as the cause.
     */
    public ServerConnectionException(Exception e)
    {
        super(e);
    }
}
