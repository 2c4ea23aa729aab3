/*
 * Outcome codes for ResponseMessage; Jackson maps incoming Code text to these constant names.
 */
package com.tibco.spotfire.metrics.api.api1.dto;

public enum ResponseCode {
    SUCCESS,
    INVALID_USER,
    INVALID_TOKEN,
    WARNING,
    ERROR,
    SYSTEM_NOT_READY
}
