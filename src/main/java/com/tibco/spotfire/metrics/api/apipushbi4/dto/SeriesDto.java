/*
 * Holds one named data series read from JSON: a display name, a data format string, the values as
 * an array of strings, and a ValueFormatterDto for showing them. MetricDto uses it for its trend,
 * its trend x-axis labels and its list of series.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Dto for Series.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SeriesDto {

    private String mDisplayName;
    private String mDataFormat;
    private String[] mValues;
    private ValueFormatterDto mValueFormatter;

    public String getDisplayName() {
        return mDisplayName;
    }

    @JsonProperty("DisplayName")
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public String getDataFormat() {
        return mDataFormat;
    }

    @JsonProperty("DataFormat")
    public void setDataFormat(String dataFormat) {
        mDataFormat = dataFormat;
    }

    /**
     * Returns the stored array itself, so writes to it change this object. It is null when
     * "Values" is absent.
     */
    public String[] getValues() {
        return mValues;
    }

    @JsonProperty("Values")
    public void setValues(String[] values) {
        mValues = values;
    }

    public ValueFormatterDto getValueFormatter() {
        return mValueFormatter;
    }

    @JsonProperty("ValueFormatter")
    public void setValueFormatter(ValueFormatterDto valueFormatter) {
        mValueFormatter = valueFormatter;
    }

}
