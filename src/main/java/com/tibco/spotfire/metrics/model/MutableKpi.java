/*
 * Mutable Kpi bean that keeps each property in its own field with setters. Most getters return
 * fields as stored, but getStatus, isTopLevel and getNumberOfChildren derive their results, and
 * extra accessors expose the status as a short ordinal or enum name and the boolean flags under
 * getX names. No setter validates its value or updates any other field.
 */
package com.tibco.spotfire.metrics.model;

import java.util.Date;

public class MutableKpi implements Kpi {

  private String mId;
  private String mName;
  private String mSubtitle;
  private String mDescription;
  @Index
  private String mLevelField;
  @Index
  private String mLevelValue;
  private boolean mHasReportLinks;
  /**
   * Stored as given; hasChildren is not derived from the child counts below.
   */
  private boolean mHasChildren;
  private double mActual;
  private double mTarget;
  private String mActualDisplay;
  private String mTargetDisplay;
  @Index
  private String mOwnerId;
  @Index
  private String mParentId;
  @Index
  private String mKpiTreeId;
  /**
   * May be null, for example after the no-argument constructor; getStatus then reports GRAY, while
   * the short and string accessors need it set.
   */
  private KpiStatus mStatus;
  private double mDifference;
  private String mDifferenceDisplay;
  @Index
  private boolean mFavorite;
  /**
   * May be null when the update time is unknown.
   */
  private Date mLastUpdate;
  /**
   * Set independently of each other and of mHasChildren; getNumberOfChildren adds all four.
   */
  private int mGreenChildren;
  private int mYellowChildren;
  private int mRedChildren;
  private int mGrayChildren;

  /**
   * Leaves every field at its default of null, false or zero, for callers that fill them through
   * setters.
   */
  public MutableKpi() {

  }

  /**
   * Subtitle comes last, after the four counts, unlike the field order; arguments of the same type
   * can be swapped without a compile error.
   */
  public MutableKpi(String id, String name, String description, String levelField, String levelValue,
                    boolean hasReportLinks, boolean hasChildren, double actual, double target, String actualDisplay,
                    String targetDisplay, String ownerId, String parentId, String kpiTreeId, KpiStatus status,
                    double difference, String differenceDisplay, boolean favorite, Date lastUpdate,
                    int greenChildren, int yellowChildren, int redChildren, int grayChildren, String subtitle) {
    this.mId = id;
    this.mName = name;
    this.mSubtitle = subtitle;
    this.mDescription = description;
    this.mLevelField = levelField;
    this.mLevelValue = levelValue;
    this.mHasReportLinks = hasReportLinks;
    this.mHasChildren = hasChildren;
    this.mActual = actual;
    this.mTarget = target;
    this.mActualDisplay = actualDisplay;
    this.mTargetDisplay = targetDisplay;
    this.mOwnerId = ownerId;
    this.mParentId = parentId;
    this.mKpiTreeId = kpiTreeId;
    this.mStatus = status;
    this.mDifference = difference;
    this.mDifferenceDisplay = differenceDisplay;
    this.mFavorite = favorite;
    this.mLastUpdate = lastUpdate;
    this.mGreenChildren = greenChildren;
    this.mYellowChildren = yellowChildren;
    this.mRedChildren = redChildren;
    this.mGrayChildren = grayChildren;
  }

  /**
   * Same as the full constructor with a null subtitle.
   */
  public MutableKpi(String id, String name, String description, String levelField, String levelValue,
                    boolean hasReportLinks, boolean hasChildren, double actual, double target,
                    String actualDisplay, String targetDisplay, String ownerId, String parentId,
                    String kpiTreeId, KpiStatus status, double difference, String differenceDisplay,
                    boolean favorite, Date lastUpdate, int greenChildren, int yellowChildren, int redChildren, int grayChildren) {
    this(id, name, description, levelField, levelValue, hasReportLinks, hasChildren, actual, target, actualDisplay,
        targetDisplay, ownerId, parentId, kpiTreeId, status, difference, differenceDisplay, favorite, lastUpdate,
        greenChildren, yellowChildren, redChildren, grayChildren, null);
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
  public String getSubtitle() {
    return mSubtitle;
  }

  @Override
  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String description) {
    this.mDescription = description;
  }

  @Override
  public String getLevelField() {
    return mLevelField;
  }

  @Override
  public String getLevelValue() {
    return mLevelValue;
  }

  @Override
  public double getActual() {
    return mActual;
  }

  @Override
  public double getTarget() {
    return mTarget;
  }

  @Override
  public String getActualDisplay() {
    return mActualDisplay;
  }

  @Override
  public String getTargetDisplay() {
    return mTargetDisplay;
  }

  @Override
  public String getOwnerId() {
    return mOwnerId;
  }

  @Override
  public String getParentId() {
    return mParentId;
  }

  public void setParentId(String parentId) {
    this.mParentId = parentId;
  }

  @Override
  public String getKpiTreeId() {
    return mKpiTreeId;
  }

  public void setKpiTreeId(String kpiTreeId) {
    this.mKpiTreeId = kpiTreeId;
  }

  /**
   * Top level means the parent id equals the tree id, so top-level KPIs carry the tree id as
   * parent. Example: tree "T1" with parent "T1" gives true, parent "K5" gives false, and a null
   * tree id gives false whatever the parent.
   */
  @Override
  public boolean isTopLevel() {
    String kpiTreeId = getKpiTreeId();
    return kpiTreeId != null && kpiTreeId.equals(getParentId());
  }

  /**
   * A missing status reads as GRAY, the undefined state, so callers never get null here.
   */
  @Override
  public KpiStatus getStatus() {
    return mStatus == null ? KpiStatus.GRAY : mStatus;
  }

  @Override
  public double getDifference() {
    return mDifference;
  }

  @Override
  public String getDifferenceDisplay() {
    return mDifferenceDisplay;
  }

  @Override
  public boolean isFavorite() {
    return mFavorite;
  }

  public void setFavorite(boolean favorite) {
    mFavorite = favorite;
  }

  @Override
  public Date getLastUpdate() {
    return mLastUpdate;
  }

  @Override
  public int getGreenChildren() {
    return mGreenChildren;
  }

  public void setGreenChildren(int greenChildren) {
    this.mGreenChildren = greenChildren;
  }

  @Override
  public int getYellowChildren() {
    return mYellowChildren;
  }

  public void setYellowChildren(int yellowChildren) {
    this.mYellowChildren = yellowChildren;
  }

  @Override
  public int getRedChildren() {
    return mRedChildren;
  }

  public void setRedChildren(int redChildren) {
    this.mRedChildren = redChildren;
  }

  @Override
  public int getGrayChildren() {
    return mGrayChildren;
  }

  public void setGrayChildren(int grayChildren) {
    this.mGrayChildren = grayChildren;
  }

  /**
   * Sum of the four colour counts, e.g. 2 red, 1 yellow, 3 green and 0 gray gives 6; it can
   * disagree with hasChildren and wraps around if the sum exceeds the int range.
   */
  @Override
  public int getNumberOfChildren() {
    return mRedChildren + mYellowChildren + mGreenChildren + mGrayChildren;
  }

  @Override
  public boolean hasChildren() {
    return mHasChildren;
  }

  @Override
  public boolean hasReportLinks() {
    return mHasReportLinks;
  }

  /**
   * These three return the same fields as hasChildren, hasReportLinks and isFavorite under getX
   * names.
   */
  public boolean getHasChildren() {
    return mHasChildren;
  }

  public boolean getHasReportLinks() {
    return mHasReportLinks;
  }

  public boolean getFavorite() {
    return mFavorite;
  }

  public void setOwnerId(String ownerId) {
    this.mOwnerId = ownerId;
  }

  public void setLastUpdate(Date lastUpdate) {
    mLastUpdate = lastUpdate;
  }

  /**
   * Here and in the setters below, the parameter has the field's name, so the this. qualifier is
   * what makes the value reach the field; without it the assignment would only change the
   * parameter.
   */
  public void setHasChildren(boolean mHasChildren) {
    this.mHasChildren = mHasChildren;
  }

  public void setHasReportLinks(boolean mHasReportLinks) {
    this.mHasReportLinks = mHasReportLinks;
  }

  public void setId(String mId) {
    this.mId = mId;
  }

  public void setName(String mName) {
    this.mName = mName;
  }

  public void setSubtitle(String mSubtitle) {
    this.mSubtitle = mSubtitle;
  }

  public void setLevelField(String mLevelField) {
    this.mLevelField = mLevelField;
  }

  public void setLevelValue(String mLevelValue) {
    this.mLevelValue = mLevelValue;
  }

  public void setActual(double mActual) {
    this.mActual = mActual;
  }

  public void setTarget(double mTarget) {
    this.mTarget = mTarget;
  }

  public void setActualDisplay(String mActualDisplay) {
    this.mActualDisplay = mActualDisplay;
  }

  public void setTargetDisplay(String mTargetDisplay) {
    this.mTargetDisplay = mTargetDisplay;
  }

  public void setStatus(KpiStatus mStatus) {
    this.mStatus = mStatus;
  }

  public void setDifference(double mDifference) {
    this.mDifference = mDifference;
  }

  public void setDifferenceDisplay(String mDifferenceDisplay) {
    this.mDifferenceDisplay = mDifferenceDisplay;
  }

  /**
   * Encodes the status as its ordinal (RED 0, YELLOW 1, GREEN 2, GRAY 3), so the stored number
   * depends on the constant order in KpiStatus. Unlike getStatus it does not default to GRAY: a
   * null status throws NullPointerException.
   */
  public short getStatusAsShort() {
    return (short)mStatus.ordinal();
  }

  /**
   * Decodes an ordinal by indexing KpiStatus.values(), e.g. 2 gives GREEN; a null argument throws
   * NullPointerException when unboxed and a value outside 0 to 3 throws
   * ArrayIndexOutOfBoundsException.
   */
  public void setStatusAsShort(Short val) {
    mStatus = KpiStatus.values()[val.shortValue()];
  }

  /**
   * Returns the constant name such as "YELLOW"; a null status throws NullPointerException.
   */
  public String getStatusAsString() {
    return mStatus.toString();
  }

  /**
   * Needs the exact constant name: "GREEN" works, while "green" or an unknown name throws
   * IllegalArgumentException and null throws NullPointerException.
   */
  public void setStatusAsString(String val) {
    mStatus = KpiStatus.valueOf(val);
  }
}
