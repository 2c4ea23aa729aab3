/*
 * Creates temporary Connection objects for a URL, labelling each with an integer from the injected
 * RandomProvider; null arguments raise IllegalArgumentException, logged under the
 * TempConnectionFactory class once a log exists.
 */
package com.tibco.spotfire.metrics.model;

import com.tibco.spotfire.metrics.util.Log;
import com.tibco.spotfire.metrics.util.RandomProvider;

public class DefaultTempConnectionFactory implements TempConnectionFactory {

  private Log mLog;
  private RandomProvider mRandomProvider;

  public DefaultTempConnectionFactory(Log log, RandomProvider randomProvider) {
    // The log is checked first and its absence is not logged, since there is no log to write to
    // yet.
    if(log == null) {
      throw new IllegalArgumentException("log");
    }
    if(randomProvider == null) {
      IllegalArgumentException iae = new IllegalArgumentException("randomProvider");
      log.error(TempConnectionFactory.class, iae, "TempConnectionFactory: An instance of randomProvider is null");
      throw iae;
    }

    mLog = log;
    mRandomProvider = randomProvider;
  }

  @Override
  public Connection newConnection(String url) {
    if(url == null) {
      IllegalArgumentException iae = new IllegalArgumentException("url");
      mLog.error(TempConnectionFactory.class, iae, "newConnection: An instance of url is null");
      throw iae;
    }

    // Example: nextInt returning 42 gives id "temp42" and name "Temp Connection 42", and -7 gives
    // "temp-7"; the url passes unchanged with "unknown" and null as the last two arguments.
    int tempId = mRandomProvider.nextInt();
    return new MutableConnection("temp" + tempId, "Temp Connection " + tempId, url, "unknown", null);

  }
}
