/*
 * Kind of number a FormatInfo describes; the element text is matched to constant names.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

public enum NumberType {
    Currency,
    Percent,
    Number,
    Days,
    Units,
}
