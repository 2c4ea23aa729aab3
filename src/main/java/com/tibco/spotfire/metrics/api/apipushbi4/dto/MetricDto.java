/*
 * Holds one metric as Jackson reads it from JSON. Each setter carries a @JsonProperty naming the
 * PascalCase key it fills, and each getter returns the stored value unchanged. Unknown keys are
 * skipped instead of failing the read, so extra properties in a payload do no harm. Value
 * formatting comes as ValueFormatterDto objects, chart data as SeriesDto objects and links as
 * ReportLinkDto objects, while ChildMetrics nests further MetricDto instances into a tree. Keys
 * missing from the JSON leave object fields null, booleans false and the level zero.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Dto for Metric.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetricDto {

    /**
     * Filled from the key "ID" in capitals. Jackson matches names by exact case unless the mapper
     * is configured otherwise, so the "Id" spelling that ReportLinkDto uses would not fill this
     * field.
     */
    private String mId;
    private String mDisplayName;
    private String mDescription;
    private String mTarget;
    /**
     * Target, actual and difference arrive as strings, not numbers. Comparing them or passing them
     * to ValueFormatterDto.getFormatted, which takes a double, requires parsing them first.
     */
    private String mActual;
    private ValueFormatterDto mActualFormat;
    private ValueFormatterDto mTargetFormat;
    private ValueFormatterDto mDifferenceFormat;
    private ValueFormatterDto mTrendFormat;
    private String mDifference;
    private BaseType mDifferenceType;
    private String mOwner;
    private String mEmail;
    /**
     * Primitive, so an absent "IsFavorite" key reads as false, and an absent key can't be told
     * apart from an explicit false.
     */
    private boolean mIsFavorite;
    /**
     * These lists stay null, not empty, when their keys are missing, so code that iterates them
     * has to check for null first.
     */
    private List<PushBiFilterDto> mPushBiFilters;
    private List<ReportLinkDto> mKpiLinks;

    private String mStatus;
    private String mElementKpiId;
    private String mFeedName;

    private String mDataFormat;
    private String mTrendDirection;
    private SeriesDto mTrend;
    private SeriesDto mTrendXLabels;
    private List<SeriesDto> mSeries;

    /**
     * The threshold bounds are kept as strings, like the values they bound.
     */
    private String mThresholdFrom;
    private String mThresholdTo;

    private String mClassification;
    private String mParentKpiId;

    /**
     * Each child is a full MetricDto with its own ChildMetrics, so a payload can describe a tree
     * of any depth, and walking it means recursing through this list. HasChildren and Level are
     * read from their own keys and are neither derived from this list nor checked against it.
     */
    private List<MetricDto> mChildMetrics;

    private boolean mHasChildren;
    private int mLevel;

    public String getId() {
        return mId;
    }

    @JsonProperty("ID")
    public void setId(final String id) {
        mId = id;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    @JsonProperty("DisplayName")
    public void setDisplayName(final String displayName) {
        mDisplayName = displayName;
    }

    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("Description")
    public void setDescription(final String description) {
        mDescription = description;
    }

    public String getTarget() {
        return mTarget;
    }

    @JsonProperty("Target")
    public void setTarget(final String target) {
        mTarget = target;
    }

    public String getActual() {
        return mActual;
    }

    @JsonProperty("Actual")
    public void setActual(final String actual) {
        mActual = actual;
    }

    public String getDifference() {
        return mDifference;
    }

    @JsonProperty("Difference")
    public void setDifference(final String difference) {
        mDifference = difference;
    }

    public String getOwner() {
        return mOwner;
    }

    @JsonProperty("Owner")
    public void setOwner(final String owner) {
        mOwner = owner;
    }

    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("Email")
    public void setEmail(final String email) {
        mEmail = email;
    }

    public String getStatus() {
        return mStatus;
    }

    @JsonProperty("Status")
    public void setStatus(String status) {
        mStatus = status;
    }

    public String getDataFormat() {
        return mDataFormat;
    }

    @JsonProperty("DataFormat")
    public void setDataFormat(String dataFormat) {
        mDataFormat = dataFormat;
    }

    public String getTrendDirection() {
        return mTrendDirection;
    }

    @JsonProperty("TrendDirection")
    public void setTrendDirection(String trendDirection) {
        mTrendDirection = trendDirection;
    }

    public String getThresholdFrom() {
        return mThresholdFrom;
    }

    @JsonProperty("ThresholdFrom")
    public void setThresholdFrom(final String thresholdFrom) {
        mThresholdFrom = thresholdFrom;
    }

    public String getThresholdTo() {
        return mThresholdTo;
    }

    @JsonProperty("ThresholdTo")
    public void setThresholdTo(final String thresholdTo) {
        mThresholdTo = thresholdTo;
    }

    public String getElementKpiId() {
        return mElementKpiId;
    }

    @JsonProperty("ElementKpiId")
    public void setElementKpiId(final String elementKpiId) {
        mElementKpiId = elementKpiId;
    }

    /**
     * The getter is isFavorite and the setter is setFavorite, so Jackson pairs them under the
     * property name "favorite". The explicit name on the setter decides which JSON key is read.
     */
    public boolean isFavorite() {
        return mIsFavorite;
    }

    @JsonProperty("IsFavorite")
    public void setFavorite(final boolean favorite) {
        mIsFavorite = favorite;
    }

    public String getClassification() {
        return mClassification;
    }

    @JsonProperty("Classification")
    public void setClassification(final String classification) {
        mClassification = classification;
    }

    public String getParentKpiId() {
        return mParentKpiId;
    }

    @JsonProperty("ParentKpiId")
    public void setParentKpiId(final String parentKpiId) {
        mParentKpiId = parentKpiId;
    }
    
    public SeriesDto getTrend() {
        return mTrend;
    }

    @JsonProperty("Trend")
    public void setTrend(final SeriesDto trend) {
        mTrend = trend;
    }

    public SeriesDto getTrendXLabels() {
        return mTrendXLabels;
    }

    @JsonProperty("TrendXLabels")
    public void setTrendXLabels(final SeriesDto trendXLabels) {
        mTrendXLabels = trendXLabels;
    }

    public List<SeriesDto> getSeries() {
        return mSeries;
    }

    @JsonProperty("Series")
    public void setSeries(final List<SeriesDto> series) {
        // Stores the caller's list itself, so later changes to that list show through getSeries.
        mSeries = series;
    }

    public List<MetricDto> getChildMetrics() {
        return mChildMetrics;
    }

    @JsonProperty("ChildMetrics")
    public void setChildMetrics(final List<MetricDto> childMetrics) {
        mChildMetrics = childMetrics;
    }

    public BaseType getDifferenceType() {
        return mDifferenceType;
    }

    @JsonProperty("DifferenceType")
    public void setDifferenceType(final BaseType differenceType) {
        mDifferenceType = differenceType;
    }

    public ValueFormatterDto getActualFormat() {
        return mActualFormat;
    }

    @JsonProperty("ActualFormat")
    public void setActualFormat(final ValueFormatterDto actualFormat) {
        mActualFormat = actualFormat;
    }

    public ValueFormatterDto getTargetFormat() {
        return mTargetFormat;
    }

    @JsonProperty("TargetFormat")
    public void setTargetFormat(final ValueFormatterDto targetFormat) {
        mTargetFormat = targetFormat;
    }

    public ValueFormatterDto getDifferenceFormat() {
        return mDifferenceFormat;
    }

    @JsonProperty("DifferenceFormat")
    public void setDifferenceFormat(final ValueFormatterDto differenceFormat) {
        mDifferenceFormat = differenceFormat;
    }

    public ValueFormatterDto getTrendFormat() {
        return mTrendFormat;
    }

    @JsonProperty("TrendFormat")
    public void setTrendFormat(final ValueFormatterDto trendFormat) {
        mTrendFormat = trendFormat;
    }

    public List<PushBiFilterDto> getPushBiFilters() {
        return mPushBiFilters;
    }

    @JsonProperty("PushBiFilters")
    public void setPushBiFilters(final List<PushBiFilterDto> pushBiFilters) {
        mPushBiFilters = pushBiFilters;
    }

    public List<ReportLinkDto> getKpiLinks() {
        return mKpiLinks;
    }

    @JsonProperty("KpiLinks")
    public void setKpiLinks(final List<ReportLinkDto> kpiLinks) {
        mKpiLinks = kpiLinks;
    }

    /**
     * Pairs with setHasChildren under the implicit name "hasChildren". The key read is
     * "HasChildren", as set on the setter.
     */
    public boolean isHasChildren() {
        return mHasChildren;
    }

    @JsonProperty("HasChildren")
    public void setHasChildren(final boolean hasChildren) {
        mHasChildren = hasChildren;
    }

    public String getFeedName() {
        return mFeedName;
    }

    @JsonProperty("FeedName")
    public void setFeedName(final String feedName) {
        mFeedName = feedName;
    }

    public int getLevel() {
        return mLevel;
    }

    @JsonProperty("Level")
    public void setLevel(final int level) {
        mLevel = level;
    }

}
