/*
 * Plain enum of seven named constants, with no fields or methods.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

public enum BaseType {
    None,
    Currency,
    Numeric,
    Percent,
    DateTime,
    Text,
    GeoCode
}
