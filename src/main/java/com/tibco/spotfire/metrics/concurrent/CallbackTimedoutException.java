/*
 * A checked exception that adds no fields; callers must catch or declare it.
 */
package com.tibco.spotfire.metrics.concurrent;

public class CallbackTimedoutException extends Exception {
}
