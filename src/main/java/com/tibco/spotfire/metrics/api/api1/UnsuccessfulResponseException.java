/*
 * Checked exception that always carries the fixed message "UnsuccessfulResponseException" and no
 * cause.
 */
package com.tibco.spotfire.metrics.api.api1;

public class UnsuccessfulResponseException extends Exception {

    public UnsuccessfulResponseException() {
        super("UnsuccessfulResponseException");
    }

}
