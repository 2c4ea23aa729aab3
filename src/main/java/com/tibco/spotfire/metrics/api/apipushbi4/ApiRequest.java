/*
 * One executable call that returns a typed response.
 */
package com.tibco.spotfire.metrics.api.apipushbi4;

public interface ApiRequest<T> {

    T apiCall();
}
