/*
 * Bundles the results of one full update into a single holder: a list of feeds, lookups of kpi
 * tree info, kpis, kpi data rows, comments and report links keyed by string ids, a set of
 * favorited kpi ids, and a list of users. The constructor stores each argument as given, and each
 * getter hands back that same reference.
 */
package com.tibco.spotfire.metrics.api;

import com.tibco.spotfire.metrics.model.Comment;
import com.tibco.spotfire.metrics.model.Feed;
import com.tibco.spotfire.metrics.model.Kpi;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiTreeInfo;
import com.tibco.spotfire.metrics.model.ReportLink;
import com.tibco.spotfire.metrics.model.User;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the feeds, kpis, comments, report links and people returned by a full update.
 */
public class UpdateAllResponse{

    private final List<Feed> mFeeds;
    /**
     * Each id maps to a list of tree info entries rather than to a single one.
     */
    private final Map<String, List<KpiTreeInfo>> mKpiTreeInfoById;
    private final Map<String, Kpi> mKpiById;
    /**
     * Data rows are grouped under the id of their parent; the same keying is used for comments and
     * report links below.
     */
    private final Map<String, List<KpiDataRow>> mKpiDataRowByParentId;
    /**
     * Holds kpi ids, not Kpi objects, so look them up through mKpiById.
     */
    private final Set<String> mFavoritedKpis;
    private final Map<String, List<Comment>> mCommentByParentId;
    private final Map<String, List<ReportLink>> mReportLinkByParentId;
    private final List<User> mPeople;

    /**
     * No argument is checked for null and none is copied, so a caller that later changes a passed
     * map, set or list changes what the getters return.
     */
    public UpdateAllResponse(List<Feed> feeds,
                             Map<String, List<KpiTreeInfo>> kpiTreeInfoById,
                             Map<String, Kpi> kpiById,
                             Map<String, List<KpiDataRow>> kpiDataRowByParentId,
                             Set<String> favoritedKpis,
                             Map<String, List<Comment>> commentByParentId,
                             Map<String, List<ReportLink>> reportLinkByParentId,
                             List<User> people){
        mFeeds = feeds;
        mKpiTreeInfoById = kpiTreeInfoById;
        mKpiById = kpiById;
        mKpiDataRowByParentId = kpiDataRowByParentId;
        mFavoritedKpis = favoritedKpis;
        mCommentByParentId = commentByParentId;
        mReportLinkByParentId = reportLinkByParentId;
        mPeople = people;
    }

    public List<Feed> getFeeds(){
        return mFeeds;
    }

    public Map<String, List<KpiTreeInfo>> getKpiTreeInfoById() {
        return mKpiTreeInfoById;
    }

    public Map<String, Kpi> getKpiById() {
        return mKpiById;
    }

    public Map<String, List<KpiDataRow>> getKpiDataRowByParentId() {
        return mKpiDataRowByParentId;
    }

    public Set<String> getFavoritedKpis() {
        return mFavoritedKpis;
    }

    public Map<String, List<Comment>> getCommentByParentId() {
        return mCommentByParentId;
    }

    public Map<String, List<ReportLink>> getReportLinkByParentId() {
        return mReportLinkByParentId;
    }

    public List<User> getPeople() {
        return mPeople;
    }
}
