package com.tibco.spotfire.metrics.service;

/**
 * Exception thrown on invalid user credentials.
 */
public class InvalidCredentialsException extends Exception {

    /**
     * Creates a new {@code InvalidCredentialsException} instance.
     */
    public InvalidCredentialsException() {
        // The message is fixed. No constructor takes a cause or any other detail.
        super("Wrong username / password.");
    }

}
