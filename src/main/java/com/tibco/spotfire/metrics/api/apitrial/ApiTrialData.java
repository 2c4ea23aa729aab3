package com.tibco.spotfire.metrics.api.apitrial;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Class that holds API Trial specific data.
 */
public class ApiTrialData implements Serializable {

    /**
     * Changing this value stops instances serialized before the change from being read back.
     */
    private static final long serialVersionUID = -1252799309235802232L;

    /**
     * The user machine id.
     */
    private String mMachineId;

    /**
     * The list of KPI Ids associated with this machine.
     */
    private Set<String> mKpiIds;

    public String getMachineId() {
        return mMachineId;
    }

    public void setMachineId(String machineId) {
        mMachineId = machineId;
    }

    @NotNull
    public Set<String> getKpiIds() {
        // Created on first use, so the getter never returns null, even after setKpiIds(null).
        if (mKpiIds == null) {
            mKpiIds = new HashSet<String>();
        }
        return mKpiIds;
    }

    public void setKpiIds(Set<String> kpiIds) {
        mKpiIds = kpiIds;
    }
}
