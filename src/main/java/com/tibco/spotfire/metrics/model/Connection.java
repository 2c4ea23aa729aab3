package com.tibco.spotfire.metrics.model;

import java.io.Serializable;
import java.util.Date;

public interface Connection {
  String getId();
  String getName();
  String getUrl();
  String getUserName();
  String getUserId();
  Date getLastSyncTime();
  boolean isLastOpen();
  boolean isDemoConnection();
  /**
   * The payload is Serializable, and its concrete type depends on the Metrics API that built the
   * connection.
   */
  Serializable getApiData();

  /**
   * Gets data that a specific Metrics API may associate with a connection. The data type is not defined globally and may depend on an API.
   * @param clazz Class of the data type
   * @param <T> Data type
   * @return Data associated with a connection
   */
  <T> T getApiDataCast(Class<T> clazz);
}
