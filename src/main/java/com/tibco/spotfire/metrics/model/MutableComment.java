/*
 * Mutable Comment bean: each property is a field with a plain getter and setter and no validation.
 * The no-argument constructor leaves everything null for filling through setters; the other sets
 * all fields except the last-update date. Dates are kept by reference, so a caller who later
 * mutates a passed Date changes this comment.
 */
package com.tibco.spotfire.metrics.model;

import java.util.Date;

public class MutableComment implements Comment {
  /**
   * Neither constructor sets this; it stays null until setLastUpdate, which fits the nullable
   * getLastUpdate contract.
   */
  private Date mLastUpdate;
  private String mId;
  @Index
  private String mKpiId;

  @Index
  private String mParentId;

  private String mMessage;
  @Index
  private String mAuthorId;

  private String mAuthor;
  private Date mCreatedDate;

  public MutableComment() {
  }

  /**
   * Argument order is id, kpiId, parentID, which differs from the field order; since most are
   * Strings, swapped arguments still compile.
   */
  public MutableComment(String id, String kpiId, String parentID, String message, String authorId, String author,
                        Date createdDate) {
    mId = id;
    mKpiId = kpiId;
    mParentId = parentID;
    mMessage = message;
    mAuthorId = authorId;
    mAuthor = author;
    mCreatedDate = createdDate;
  }

  @Override
  public String getId() {
    return mId;
  }

  @Override
  public String getKpiId() {
    return mKpiId;
  }

  @Override
  public String getMessage() {
    return mMessage;
  }

  @Override
  public String getAuthorId() {
    return mAuthorId;
  }

  @Override
  public String getAuthor() {
    return mAuthor;
  }

  @Override
  public Date getCreatedDate() {
    return mCreatedDate;
  }

  @Override
  public String getParentId() {
    return mParentId;
  }

  public void setId(String id) {
    mId = id;
  }

  public void setParentId(String id) {
    mParentId = id;
  }

  public void setKpiId(String message) {
    mKpiId = message;
  }

  public void setMessage(String message) {
    mMessage = message;
  }

  public void setAuthorId(String authorId) {
    mAuthorId = authorId;
  }

  public void setAuthor(String author) {
    mAuthor = author;
  }

  public void setCreatedDate(Date createdDate) {
    mCreatedDate = createdDate;
  }

  @Override
  public Date getLastUpdate() {
    return mLastUpdate;
  }

  public void setLastUpdate(Date lastUpdate) {
    mLastUpdate = lastUpdate;
  }


}
