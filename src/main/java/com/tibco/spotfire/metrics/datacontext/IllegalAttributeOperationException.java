/*
 * Defines an unchecked exception whose message joins an attribute and a reason, so ("NAME", "x")
 * gives "NAME: x".
 */
package com.tibco.spotfire.metrics.datacontext;

public class IllegalAttributeOperationException extends RuntimeException {
  private static final long serialVersionUID = -1552023409671190348L;

  public IllegalAttributeOperationException(final String attribute, final String message) {
    super(String.format("%s: %s", attribute, message));
  }
}
