/*
 * Unchecked, so throws clauses naming it never force callers to catch it.
 */
package com.tibco.spotfire.metrics.api;

public class NoOpenConnectionException extends RuntimeException
{
	private static final long serialVersionUID = -209537580736560448L;
}
