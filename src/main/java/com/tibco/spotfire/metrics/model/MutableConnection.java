package com.tibco.spotfire.metrics.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Mutable Connection, saved to its own file by ConnectionProvider through Java serialization.
 * Services and API requests change it from worker threads, so the mutable fields are volatile.
 */
public class MutableConnection implements Connection, Serializable {
  private static final long serialVersionUID = 3581146272690519473L;

  private final String mId;
  private volatile String mName;
  private final String mUrl;
  private final String mUserName;
  private volatile String mUserId;
  private volatile Date mLastSyncTime;
  private volatile boolean mLastOpen;
  private volatile boolean mDemoConnection;
  private volatile Serializable mApiData;

  public MutableConnection(String id, String name, String url, String userName, Serializable apiData) {
    mId = id;
    mName = name;
    mUrl = url;
    mUserName = userName;
    mApiData = apiData;
  }

  @Override
  public String getId() {
    return mId;
  }

  @Override
  public String getName() {
    return mName;
  }

  @Override
  public String getUrl() {
    return mUrl;
  }

  @Override
  public String getUserName() {
    return mUserName;
  }

  @Override
  public String getUserId() {
    return mUserId;
  }

  @Override
  public Date getLastSyncTime() {
    return mLastSyncTime;
  }

  @Override
  public boolean isLastOpen() {
    return mLastOpen;
  }

  @Override
  public boolean isDemoConnection() {
    return mDemoConnection;
  }

  @Override
  public Serializable getApiData() {
    return mApiData;
  }

  /**
   * Gives null when there is no data or when the data belongs to another API.
   */
  @Override
  public <T> T getApiDataCast(Class<T> clazz) {
    Serializable apiData = mApiData;
    return clazz.isInstance(apiData) ? clazz.cast(apiData) : null;
  }

  public void setName(String name) {
    mName = name;
  }

  public void setUserId(String userId) {
    mUserId = userId;
  }

  public void setLastSyncTime(Date lastSyncTime) {
    mLastSyncTime = lastSyncTime;
  }

  public void setLastOpen(boolean lastOpen) {
    mLastOpen = lastOpen;
  }

  public void setDemoConnection(boolean demoConnection) {
    mDemoConnection = demoConnection;
  }

  public void setApiData(Serializable apiData) {
    mApiData = apiData;
  }
}
