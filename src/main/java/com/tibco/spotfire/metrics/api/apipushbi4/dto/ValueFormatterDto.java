/*
 * Describes how a numeric value is shown and turns a double into text through getFormatted. The
 * JSON keys fill the prefix, suffix, sign formats, separators, pattern, symbol and scaling.
 * getFormatted builds a DecimalFormat from getFixedPattern, so its output depends on the pattern
 * field and on the default locale's digit symbols.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Dto for ValueFormatter.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValueFormatterDto {
    private String mPrefix;
    private String mSuffix;
    private String mNegativeFormat;
    private String mPositiveFormat;
    /**
     * Separators are single chars, and an absent key leaves them as the null character.
     */
    private char mDecimalSeparator;
    private char mGroupSeparator;
    private String mPatternFormat;
    private String mSymbol;
    private int mScaling;

    public String getPrefix() {
        return mPrefix;
    }

    @JsonProperty("Prefix")
    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    public String getSuffix() {
        return mSuffix;
    }

    @JsonProperty("Suffix")
    public void setSuffix(String suffix) {
        mSuffix = suffix;
    }

    public String getNegativeFormat() {
        return mNegativeFormat;
    }

    @JsonProperty("NegativeFormat")
    public void setNegativeFormat(String negativeFormat) {
        mNegativeFormat = negativeFormat;
    }

    public String getPositiveFormat() {
        return mPositiveFormat;
    }

    @JsonProperty("PositiveFormat")
    public void setPositiveFormat(String positiveFormat) {
        mPositiveFormat = positiveFormat;
    }

    public char getDecimalSeparator() {
        return mDecimalSeparator;
    }

    @JsonProperty("DecimalSeparator")
    public void setDecimalSeparator(char decimalSeparator) {
        mDecimalSeparator = decimalSeparator;
    }

    public char getGroupSeparator() {
        return mGroupSeparator;
    }

    @JsonProperty("GroupSeparator")
    public void setGroupSeparator(char groupSeparator) {
        mGroupSeparator = groupSeparator;
    }

    public String getPatternFormat() {
        return mPatternFormat;
    }

    @JsonProperty("PatternFormat")
    public void setPatternFormat(String patternFormat) {
        mPatternFormat = patternFormat;
    }

    public String getSymbol() {
        return mSymbol;
    }

    @JsonProperty("Symbol")
    public void setSymbol(String symbol) {
        mSymbol = symbol;
    }

    public int getScaling() {
        return mScaling;
    }

    @JsonProperty("Scaling")
    public void setScaling(int scaling) {
        mScaling = scaling;
    }

    /**
     * A null pattern falls back to "##0.#", which prints at most one decimal and no trailing zero:
     * 3.0 gives "3" and 3.14 gives "3.1". Each "%" is wrapped in quotes so DecimalFormat prints it
     * literally instead of multiplying by 100. For example, "0.0%" becomes "0.0'%'", and 12.5 then
     * prints as "12.5%" rather than "1250.0%".
     */
    public @NotNull String getFixedPattern() {
        return mPatternFormat == null ? "##0.#" : mPatternFormat.replace("%", "'%'");
    }

    public @NotNull String getFormatted(double value) {
        // A new DecimalFormat is built on every call, and a pattern string that DecimalFormat
        // rejects makes this constructor throw IllegalArgumentException.
        final NumberFormat format = new DecimalFormat(getFixedPattern());
        String result = format.format(value);
        // A pattern ending in the separator, such as "0.", always shows it, so 5 formats as "5."
        // and this branch trims it to "5". The length guard leaves a lone "." as it is.
        if (result.endsWith(".") && result.length() > 1) {
            result = result.substring(0, result.length() - 1); // Drop a trailing decimal separator.
        }
        return result;
    }
}
