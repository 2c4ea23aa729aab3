/*
 * Holds one row of numeric KPI values together with its KPI id, trend id, row type and
 * number-format pattern, and converts the values to and from a packed byte array. The id is
 * derived lazily from the KPI id and row type. setKpiId and both row-type setters clear the id so
 * the next getId rebuilds it, while setId overrides it until one of them runs. formatNumber keeps
 * a DecimalFormat built from the pattern, and setFormat drops it so a changed pattern takes
 * effect.
 */
package com.tibco.spotfire.metrics.model;

import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.text.DecimalFormat;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public class MutableKpiDataRow implements KpiDataRow {

	private String mId;
	@Index
	private String mKpiId;
	@Index
	private String mTrendId;
	private KpiDataRowType mRowType;
	private String mFormat;
	@IgnoreInModel
	private DecimalFormat mDecimalFormatter;
	private Date mLastUpdate;
	private double[] mValues;

	/**
	 * Default constructor
	 */
	public MutableKpiDataRow() {
	}

	public MutableKpiDataRow(String kpiId, String trendId, double[] values,
			KpiDataRowType rowType, String format) {
		this.mKpiId = kpiId;
		this.mTrendId = trendId;
		this.mValues = values;
		this.mRowType = rowType;
		this.mFormat = format;
	}

	public String getId() {
		// The id is built only when none is stored and both parts are known, e.g. KPI "k1" gives
		// "k1_" followed by the row type's string form; if either part is null, null is returned
		// and nothing is cached.
		if (this.mId == null && this.mRowType != null && this.mKpiId != null) {
			this.mId = this.mKpiId+"_"+this.mRowType.toString();
		}
		return this.mId;
	}

	public void setId(@NotNull String value) {
		this.mId = value;
	}

	@Override
	public String getKpiId() {
		return this.mKpiId;
	}

	@Override
	public String getTrendId() {
		return this.mTrendId;
	}

	public void setTrendId(String value) {
		this.mTrendId = value;
	}

	@Override
	public double[] getValues() {
		return this.mValues;
	}

	@Override
	public KpiDataRowType getRowType() {
		return this.mRowType;
	}

	@Override
	public String getFormat() {
		return this.mFormat;
	}
	
	public void setFormat(String value) {
		this.mFormat = value;
		this.mDecimalFormatter = null;
	}

	@Override
	public String formatNumber(double value) {
		String formattedValue;
		if (this.mFormat == null) {
			// With no pattern the plain Java form is used, e.g. 2.5 becomes "2.5".
			formattedValue = Double.toString(value);
		} else{
			if (this.mDecimalFormatter == null) {
				// Building the formatter here means a bad pattern only fails, with
				// IllegalArgumentException, on the first formatted number.
				this.mDecimalFormatter= new DecimalFormat(this.mFormat);
			}
			formattedValue = this.mDecimalFormatter.format(value);
		}
		return formattedValue;
	}

	public void setKpiId(String value) {
		this.mId = null;
		this.mKpiId = value;
	}

	public void setValues(double[] value) {
		this.mValues = value;
	}

	public short getRowTypeAsShort() {
		// The row type must be set, or this throws NullPointerException.
		return (short) this.mRowType.ordinal();
	}

	public void setRowTypeAsShort(Short value) {
		this.mId = null;
		// The value is an ordinal index; one outside the constants throws
		// ArrayIndexOutOfBoundsException, and a null Short fails on unboxing.
		this.mRowType = KpiDataRowType.values()[value];
	}

	public String getRowTypeAsString() {
		return this.mRowType.toString();
	}

	public void setRowTypeAsString(String value) {
		this.mId = null;
		this.mRowType = KpiDataRowType.valueOf(value);
	}

	@Override
	public Date getLastUpdate() {
		return this.mLastUpdate;
	}

	public void setLastUpdate(Date value) {
		this.mLastUpdate = value;
	}

	public byte[] getValuesAsByteArray() {
		byte[] result = null;
		// Null or empty values give null, not an empty array; otherwise each double fills eight
		// bytes at offset index*8 in big-endian order, so three values give 24 bytes.
		if (this.mValues != null && this.mValues.length != 0) {
			int length = this.mValues.length;
			result = new byte[length*Double.BYTES];
			int order = 0;
			for (double value : this.mValues) {
				ByteBuffer bout = ByteBuffer.wrap(result, order*Double.BYTES, Double.BYTES);
				bout.putDouble(value);
				order++;
			}
		}
		return result;
	}

	public void setValuesAsByteArray(byte[] data) {
		if (data != null) { 
			DoubleBuffer buffer = ByteBuffer.wrap(data).asDoubleBuffer();
			// Trailing bytes that do not make a whole double are ignored, e.g. 20 bytes give two
			// values; null data leaves the values unchanged, and an empty array gives an empty
			// values array.
			int length = data.length/Double.BYTES;
			this.mValues = new double[length];
			buffer.get(this.mValues);
		}
	}

}
