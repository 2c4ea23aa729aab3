package com.tibco.spotfire.metrics.api.api1;

/**
 * This class is used to help determine what kind of token to retrieve from the current connection.
 */
public enum TokenType {
    /**
     * Use no tokens.
     */
    None,
    /**
     * Use the session token.
     */
    Session,
    /**
     * Use the persistent token.
     */
    Persistent
}
