/*
 * Serializable per-connection state for api v1: a persistent token with its expiry, a session
 * token, a comments timestamp, the user id and per-tree last-updated dates. DefaultApiRequest
 * reads the session token into every request url and writes a renewed one back. Api1ApiChecker
 * fills the persistent token, expiry and user id after login. Tree dates go through
 * getTreeInfoMap, which recreates a null map, so the tree date methods never see null.
 */
package com.tibco.spotfire.metrics.api.api1;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The data used by version 1 of the api.
 */
public class Api1Data implements Serializable {

    private static final long serialVersionUID = 5214575840356551305L;
    private String mPersistentToken = "";
    private Date mPersistentTokenExpireDate;
    /**
     * Starts non-null so that DefaultApiRequest can pass it to URLEncoder.encode before any
     * session has been started.
     */
    private String mSessionToken = "";
    /**
     * Defaults to the epoch (time 0) rather than to null.
     */
    private Date mLastUpdatedComments = new Date(0);
    private Map<String, TreeInfo> mTreeInfoMap = new HashMap<>();
    private String mUserId;

    public String getPersistentToken() {
        return mPersistentToken;
    }

    public void setPersistentToken(String persistentToken) {
        mPersistentToken = persistentToken;
    }

    public Date getPersistentTokenExpireDate() {
        return mPersistentTokenExpireDate;
    }

    public void setPersistentTokenExpireDate(Date persistentTokenExpireDate) {
        mPersistentTokenExpireDate = persistentTokenExpireDate;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public void setSessionToken(String sessionToken) {
        mSessionToken = sessionToken;
    }

    public Date getLastUpdatedComments() {
        return mLastUpdatedComments;
    }

    public void setLastUpdatedComments(Date lastUpdatedComments) {
        mLastUpdatedComments = lastUpdatedComments;
    }

    public Map<String, TreeInfo> getTreeInfoMap() {
        // A null map can come from setTreeInfoMap(null) or from deserialized data. It is recreated
        // here, lazily, on first access.
        if(mTreeInfoMap == null){
            mTreeInfoMap = new HashMap<>();
        }
        return mTreeInfoMap;
    }

    public void setTreeInfoMap(Map<String, TreeInfo> treeInfoMap) {
        mTreeInfoMap = treeInfoMap;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public Date getTreeLastUpdatedDate(String treeId){
        Date result;

        TreeInfo treeInfo = getTreeInfoMap().get(treeId);
        // An unknown tree id yields null, not a default date.
        result = (treeInfo != null) ? treeInfo.lastUpdated : null;

        return result;
    }

    public void setTreeLastupdatedDate(String treeId, Date date){
        TreeInfo treeInfo = getTreeInfoMap().get(treeId);

        // The entry is created on the first write for a tree id. Later writes overwrite
        // lastUpdated in the existing TreeInfo.
        if(treeInfo == null){
            treeInfo = new TreeInfo();
            getTreeInfoMap().put(treeId, treeInfo);
        }

        treeInfo.lastUpdated = date;
    }

    public static class TreeInfo implements Serializable {

        private static final long serialVersionUID = -5884070866329659501L;
        public Date lastUpdated;

    }
}
