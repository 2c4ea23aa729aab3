/*
 * Adds no fields, so the request body is only the inherited MachineID.
 */
package com.tibco.spotfire.metrics.api.apitrial.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FavoritesRequest extends BaseRequest {
}
