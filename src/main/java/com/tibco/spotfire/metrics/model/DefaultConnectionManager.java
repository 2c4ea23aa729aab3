/*
 * Holds at most one open Connection in one field: openConnection replaces it, getOpenConnection
 * returns it or null, and closeOpenConnection resets it to null.
 */
package com.tibco.spotfire.metrics.model;

import com.tibco.spotfire.metrics.util.Log;

public class DefaultConnectionManager implements ConnectionManager {

  Connection mOpenConnection;
  Log mLog;

  public DefaultConnectionManager(Log log) {
    if(log == null) {
      throw new IllegalArgumentException("log");
    }
    mLog = log;
  }

  @Override
  public void openConnection(Connection connection) {
    // A null connection is written to mLog before the exception is thrown, so it reaches the log
    // even if the caller catches it.
    if(connection == null) {
      IllegalArgumentException iae = new IllegalArgumentException("connection");
      mLog.error(DefaultConnectionManager.class, iae, "openConnection: An instance of connection is null");
      throw iae;
    }

    // Overwrites any previous connection; nothing is called on the old one.
    mOpenConnection = connection;
  }

  @Override
  public Connection getOpenConnection() {
    return mOpenConnection;
  }

  @Override
  public void closeOpenConnection() {
    mOpenConnection = null;
  }
}
