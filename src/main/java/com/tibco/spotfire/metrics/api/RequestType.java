/*
 * HTTP methods for apiCall; only Get, Post, Put and Delete build distinct requests.
 */
package com.tibco.spotfire.metrics.api;

public enum RequestType
{
	None,
	Get,
	Head,
	Post,
	Put,
	Delete,
	Trace,
	Connect
}
