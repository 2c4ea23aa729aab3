/*
 * Mutable ReportLink entity: a named URL tied to a parent KPI by id, with a last update time.
 * Every field has a plain setter, so the object can be built empty and filled field by field.
 */
package com.tibco.spotfire.metrics.model;

import java.util.Date;

public class MutableReportLink implements ReportLink {
  private String mId;
  /**
   * Report links are found by their parent KPI id, as the query on ReportLinkAttributes.KPI in
   * GreenDaoPersistenceTest does.
   */
  @Index
  private String mParentKpiId;
  private String mName;
  private String mUrl;
  private Date mLastUpdate;

  public MutableReportLink() {
  }

  /**
   * The full constructor does not set the last update time.
   */
  public MutableReportLink(String id, String parentKpiId, String name, String url) {
    mId = id;
    mParentKpiId = parentKpiId;
    mName = name;
    mUrl = url;
  }

  @Override
  public String getId() {
    return mId;
  }

  @Override
  public String getUrl() {
    return mUrl;
  }

  @Override
  public String getName() {
    return mName;
  }

  @Override
  public String getParentKpiId() {
    return mParentKpiId;
  }

  @Override
  public Date getLastUpdate() {
    return mLastUpdate;
  }

  public void setId(String id) {
    mId = id;
  }

  public void setParentKpiId(String parentKpiId) {
    mParentKpiId = parentKpiId;
  }

  public void setName(String name) {
    mName = name;
  }

  public void setUrl(String url) {
    mUrl = url;
  }

  public void setLastUpdate(Date lastUpdate) {
    mLastUpdate = lastUpdate;
  }
}
