/*
 * Deserializes one KPI node from JSON, including nested child nodes, owners, report links and data
 * rows, and flattens it into a model Kpi. toKpi records only the ids of direct children, adds
 * every owner to a caller-supplied set and marks the KPI as a favorite from a caller-supplied id
 * set. It counts descendants in each status through the recursive childrenWithStatus. getStatus
 * maps the raw Status text to a KpiStatus for this node and for each descendant the count visits,
 * so each visited node needs a Status value before conversion.
 */
package com.tibco.spotfire.metrics.api.api1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiStatus;
import com.tibco.spotfire.metrics.model.MutableKpi;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KpiDto {

    private String mId;
    private String mName;
    private String mDescription;
    private String mLevelField;
    private String mLevelValue;
    private List<ReportLinkDto> mReportLinks;
    /**
     * Nested child KPIs as sent; toKpi keeps only their ids, while childrenWithStatus walks them
     * recursively.
     */
    private List<KpiDto> mChildren;
    /**
     * Server-sent flag that childrenWithStatus checks before it looks at mChildren; toKpi instead
     * passes its own check that Children is non-empty.
     */
    private boolean mHasChildren;
    private double mActual;
    private double mTarget;
    private double mUpperBound;
    private double mLowerBound;
    private String mTrendDirection;
    private String mActualDisplay;
    private String mTargetDisplay;
    private String mParentKpiId;
    private List<UserDto> mOwners;
    /**
     * Raw status text, read only by getStatus, which turns it into a KpiStatus.
     */
    private String mStatus;
    private double mDifference;
    private String mDifferenceDisplay;
    private String mActualFormat;
    private String mTargetFormat;
    private List<KpiDataRowDto> mDataRows;
    private String mFeedName;
    private String mFeedId;
    private String mKpiParentTitle;

    public String getId() {
        return mId;
    }

    @JsonProperty("Id")
    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    @JsonProperty("Name")
    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("Description")
    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getLevelField() {
        return mLevelField;
    }

    @JsonProperty("LevelField")
    public void setLevelField(String levelField) {
        this.mLevelField = levelField;
    }

    public String getLevelValue() {
        return mLevelValue;
    }

    @JsonProperty("LevelValue")
    public void setLevelValue(String levelValue) {
        this.mLevelValue = levelValue;
    }

    public List<ReportLinkDto> getReportLinks() {
        return mReportLinks;
    }

    @JsonProperty("ReportLinks")
    public void setReportLinks(List<ReportLinkDto> reportLinks) {
        this.mReportLinks = reportLinks;
    }

    public List<KpiDto> getChildren() {
        return mChildren;
    }

    @JsonProperty("Children")
    public void setChildren(List<KpiDto> children) {
        this.mChildren = children;
    }

    public boolean isHasChildren() {
        return mHasChildren;
    }

    @JsonProperty("HasChildren")
    public void setHasChildren(boolean hasChildren) {
        this.mHasChildren = hasChildren;
    }

    public double getActual() {
        return mActual;
    }

    @JsonProperty("Actual")
    public void setActual(double actual) {
        this.mActual = actual;
    }

    public double getTarget() {
        return mTarget;
    }

    @JsonProperty("Target")
    public void setTarget(double target) {
        this.mTarget = target;
    }

    public String getActualDisplay() {
        return mActualDisplay;
    }

    @JsonProperty("ActualDisplay")
    public void setActualDisplay(String actualDisplay) {
        this.mActualDisplay = actualDisplay;
    }

    public String getTargetDisplay() {
        return mTargetDisplay;
    }

    @JsonProperty("TargetDisplay")
    public void setTargetDisplay(String targetDisplay) {
        this.mTargetDisplay = targetDisplay;
    }

    public String getParentKpiId() {
        return mParentKpiId;
    }

    public List<UserDto> getOwners() {
        return mOwners;
    }

    @JsonProperty("Owners")
    public void setOwners(List<UserDto> owners) {
        this.mOwners = owners;
    }

    @JsonProperty("ParentKpiId")
    public void setParentKpiId(String parentKpiId) {
        this.mParentKpiId = parentKpiId;
    }

    /**
     * Compares the lower-cased text with red, yellow and green, so "Green" or "GREEN" give GREEN
     * and any other text, such as "blue", gives GRAY. A null Status throws NullPointerException
     * from toLowerCase.
     */
    public KpiStatus getStatus() {
        KpiStatus status;
        switch (mStatus.toLowerCase()) {
            case "red":
                status = KpiStatus.RED;
                break;
            case "yellow":
                status = KpiStatus.YELLOW;
                break;
            case "green":
                status = KpiStatus.GREEN;
                break;
            default:
                status = KpiStatus.GRAY;
                break;
        }
        return status;
    }

    @JsonProperty("Status")
    public void setStatus(String status) {
        this.mStatus = status;
    }

    public double getDifference() {
        return mDifference;
    }

    @JsonProperty("Difference")
    public void setDifference(double difference) {
        this.mDifference = difference;
    }

    public String getDifferenceDisplay() {
        return mDifferenceDisplay;
    }

    @JsonProperty("DifferenceDisplay")
    public void setDifferenceDisplay(String differenceDisplay) {
        this.mDifferenceDisplay = differenceDisplay;
    }

    public String getActualFormat() {
        return mActualFormat;
    }

    @JsonProperty("ActualFormat")
    public void setActualFormat(String actualFormat) {
        this.mActualFormat = actualFormat;
    }

    public String getTargetFormat() {
        return mTargetFormat;
    }

    @JsonProperty("TargetFormat")
    public void setTargetFormat(String targetFormat) {
        this.mTargetFormat = targetFormat;
    }

    public List<KpiDataRowDto> getDataRows() {
        return mDataRows;
    }

    @JsonProperty("DataRows")
    public void setDataRows(List<KpiDataRowDto> dataRows) {
        this.mDataRows = dataRows;
    }

    public double getUpperBound() {
        return mUpperBound;
    }

    @JsonProperty("UpperBound")
    public void setUpperBound(double upperBound) {
        this.mUpperBound = upperBound;
    }

    public double getLowerBound() {
        return mLowerBound;
    }

    @JsonProperty("LowerBound")
    public void setLowerBound(double lowerBound) {
        this.mLowerBound = lowerBound;
    }

    public String getTrendDirection() {
        return mTrendDirection;
    }

    @JsonProperty("TrendDirection")
    public void setTrendDirection(String trendDirection) {
        this.mTrendDirection = trendDirection;
    }

    public String getFeedName() {
        return mFeedName;
    }

    @JsonProperty("FeedName")
    public void setFeedName(String feedName) {
        this.mFeedName = feedName;
    }

    public String getFeedId() {
        return mFeedId;
    }

    @JsonProperty("FeedId")
    public void setFeedId(String feedId) {
        this.mFeedId = feedId;
    }

    public String getKpiParentTitle() {
        return mKpiParentTitle;
    }

    @JsonProperty("KpiParentTitle")
    public void setKpiParentTitle(String kpiParentTitle) {
        this.mKpiParentTitle = kpiParentTitle;
    }

    /**
     * Builds the model Kpi. parentId and kpiTreeId come from the caller rather than from the
     * deserialized ParentKpiId, and userDtos is an output set that collects this KPI's owners.
     */
    public Kpi toKpi(@NotNull String parentId, @NotNull String kpiTreeId, @Nullable Set<String> favoriteKpis, @NotNull Set<UserDto> userDtos, String kpiTreeName) {
        List<String> childrenIDs = new ArrayList<>();
        if (mChildren != null) {
            for (KpiDto childDto : mChildren) {
                childrenIDs.add(childDto.getId());
            }
        }
        String ownerId = null;
        // Every owner is added to userDtos, but ownerId ends as the id of the last owner in the
        // list. For example, owners u1 and u2 add both to the set and give ownerId u2; with a null
        // or empty list, ownerId stays null.
        if (mOwners != null) {
            for (UserDto userDto : mOwners) {
                userDtos.add(userDto);
                ownerId = userDto.getId();
            }
        }
        // A null favorites set is treated as empty, so the KPI is then not marked as a favorite.
        if (favoriteKpis == null) {
            favoriteKpis = new HashSet<>();
        }
        boolean hasReportLinks;
        // Links count as present only when the list exists and has at least one entry; the links
        // themselves are not converted here.
        if (mReportLinks != null && !mReportLinks.isEmpty()) {
            hasReportLinks = true;
        } else {
            hasReportLinks = false;
        }
        // The four status counts cover every visited descendant, not just direct children, and
        // each count walks the subtree again, so the conversion makes four traversals. getStatus()
        // here requires this node's Status to be set. The Date passed here and the one set just
        // after are two separate readings of the current time.
        MutableKpi kpi = new MutableKpi(mId, mName, mDescription, mLevelField, mLevelValue,
                hasReportLinks, childrenIDs.size() > 0, mActual, mTarget,
                mActualDisplay, mTargetDisplay, ownerId, parentId, kpiTreeId, getStatus(), mDifference, mDifferenceDisplay,
                favoriteKpis.contains(mId), new Date(), childrenWithStatus(KpiStatus.GREEN), childrenWithStatus(KpiStatus.YELLOW),
                childrenWithStatus(KpiStatus.RED), childrenWithStatus(KpiStatus.GRAY), kpiTreeName);
        kpi.setLastUpdate(new Date());
        return kpi;
    }

    /**
     * Same conversion without a tree name; it passes null for kpiTreeName.
     */
    public Kpi toKpi(@NotNull String parentId, @NotNull String kpiTreeId, @Nullable Set<String> favoriteKpis, @NotNull Set<UserDto> userDtos) {
        return toKpi(parentId, kpiTreeId, favoriteKpis, userDtos, null);
    }

    /**
     * Counts descendants whose status equals the argument: each child adds 1 on a match, plus its
     * own recursive count. For example, with children A (green, HasChildren true, with a green
     * child C) and B (red), GREEN gives 1 for A plus 1 for C, which is 2, and RED gives 1.
     */
    protected int childrenWithStatus(KpiStatus status) {
        int num = 0;
        // A node whose HasChildren is false contributes 0 even when Children is filled, which also
        // stops the descent below it.
        if (!mHasChildren || mChildren == null) {
            return 0;
        }
        for (KpiDto kpiDto : mChildren) {
            if (kpiDto.getStatus() == status) {
                num++;
            }
            // Recursion depth follows tree depth, and each child reached must have a non-null
            // Status because getStatus is called on it.
            num += kpiDto.childrenWithStatus(status);
        }
        return num;
    }
}
