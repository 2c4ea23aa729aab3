package com.tibco.spotfire.metrics.model;

/**
 * Holds at most one open connection. Opening another one replaces the current one; connections do
 * not stack.
 */
public interface ConnectionManager {

  /**
   * Opens the specified connection. This will make it act as the currently open connection.
   *
   * @param connection The instance to open.
   * @throws IllegalArgumentException If an instance of <code>connection</code> is <code>null</code>
   */
  void openConnection(Connection connection);

  /**
   * Gets the currently open connection.
   *
   * @return The open connection. If there is no open connection, <code>null</code> is returned.
   */
  Connection getOpenConnection();

  /**
   * Closes the open connection. After a call to this, {@link #getOpenConnection()} will return <code>null</code>.
   */
  void closeOpenConnection();
}
