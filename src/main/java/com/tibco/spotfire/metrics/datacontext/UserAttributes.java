package com.tibco.spotfire.metrics.datacontext;

/**
 * Enum for all available attribute types available for use as part of our User queries.
 * 
 * @see UserQuery
 *
 */
public enum UserAttributes {
    /**
     * The only user attribute, and it allows equality conditions only.
     */
    ID;         // Looks for a specific user by ID
}
