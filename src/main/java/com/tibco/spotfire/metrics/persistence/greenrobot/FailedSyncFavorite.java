/*
 * Entity recording a KPI id and a nullable Boolean status for its failed-sync table; the
 * one-argument constructor leaves the status null, which its DAO stores as SQL NULL.
 */
package com.tibco.spotfire.metrics.persistence.greenrobot;

/**
 * Entity mapped to table "FAILED_SYNC_FAVORITE".
 */
public class FailedSyncFavorite {

    private String KpiId;
    private Boolean Status;

    public FailedSyncFavorite() {
    }

    public FailedSyncFavorite(String KpiId) {
        this.KpiId = KpiId;
    }

    public FailedSyncFavorite(String KpiId, Boolean Status) {
        this.KpiId = KpiId;
        this.Status = Status;
    }

    public String getKpiId() {
        return KpiId;
    }

    public void setKpiId(String KpiId) {
        this.KpiId = KpiId;
    }

    public Boolean getStatus() {
        return Status;
    }

    public void setStatus(Boolean Status) {
        this.Status = Status;
    }

}
