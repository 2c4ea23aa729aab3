/*
 * Reads one KPI data series from JSON (an id, an array of numbers and a row type) and converts it
 * into a model KpiDataRow. The row type chooses both the model type and which of the two
 * caller-supplied formats applies.
 */
package com.tibco.spotfire.metrics.api.api1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.spotfire.metrics.model.KpiDataRow;
import com.tibco.spotfire.metrics.model.KpiDataRowType;
import com.tibco.spotfire.metrics.model.MutableKpiDataRow;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KpiDataRowDto {

    private String mKpiId;
    private double[] mValues;
    private String mRowType;

    public String getKpiId() {
        return mKpiId;
    }

    @JsonProperty("KpiId")
    public void setKpiId(String kpiId) {
        this.mKpiId = kpiId;
    }

    public double[] getValues() {
        return mValues;
    }

    @JsonProperty("Values")
    public void setValues(double[] values) {
        this.mValues = values;
    }

    public String getRowType() {
        return mRowType;
    }

    @JsonProperty("RowType")
    public void setRowType(String rowType) {
        this.mRowType = rowType;
    }

    /**
     * The kpiId argument, not the deserialized KpiId, becomes the row's id; xLabelsId and both
     * formats come from the caller.
     */
    public KpiDataRow toKpiDataRow(String kpiId, String xLabelsId, String actualFormat, String targetFormat) {
        KpiDataRowType rowType;
        String format;
        // The match ignores case: "Target" gives TARGET with targetFormat, and any other text
        // gives ACTUAL with actualFormat. A missing RowType makes this call throw
        // NullPointerException.
        if (mRowType.equalsIgnoreCase("target")) {
            rowType = KpiDataRowType.TARGET;
            format = targetFormat;
        } else {
            rowType = KpiDataRowType.ACTUAL;
            format = actualFormat;
        }
        MutableKpiDataRow kpiDataRow = new MutableKpiDataRow(kpiId, xLabelsId, mValues, rowType, format);
        kpiDataRow.setLastUpdate(new Date());
        return kpiDataRow;
    }

}
