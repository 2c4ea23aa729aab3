/*
 * Holds a trend: an id, an ordered list of trend labels, an optional name and a last-update time.
 * The labels can be written to and read from a byte array through String2Byte, and any IOException
 * raised by that conversion is rethrown unchecked.
 */
package com.tibco.spotfire.metrics.model;

import com.tibco.spotfire.metrics.util.String2Byte;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MutableKpiTrend implements KpiTrend {

	private String mId;
	private List<String> mTrendLabels;
	private String mName;
	/**
	 * Not set by either constructor, so it stays null until setLastUpdate, as the nullable getter
	 * allows.
	 */
	private Date mLastUpdate;

	/**
	 * Default constructor
	 */
	public MutableKpiTrend() {
	}

	public MutableKpiTrend(@NotNull String id, @NotNull List<String> trendLabels, @Nullable String name) {
		this.mId = id;
		this.mTrendLabels = trendLabels;
		this.mName = name;
	}

	@Override
	@NotNull
	public String getId() {
		return this.mId;
	}

	public void setId(@NotNull String value) {
		this.mId = value;
	}

	@Override
	@NotNull
	public List<String> getTrendLabels() {
		return this.mTrendLabels;
	}

	@Override
	@Nullable
	public String getName() {
		return this.mName;
	}
	
	public void setName(String value) {
		this.mName = value;
	}

	public void setTrendLabels(@NotNull List<String> value) {
		this.mTrendLabels = value;
	}

	public byte[] getTrendLabelsAsByteArray() {
		byte[] byteArray;
		try {
			byteArray = String2Byte.stringList2ByteArray(this.mTrendLabels);
		} catch (IOException e) {
			// Wrapping keeps the IOException as the cause while sparing callers a checked
			// exception; the same holds for the setter below.
			throw new RuntimeException(e);
		}
		return byteArray;
	}

	public void setTrendLabelsAsByteArray(byte[] byteArray) {
		try {
			this.mTrendLabels = String2Byte.byteArray2StringList(byteArray);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	@Nullable
	public Date getLastUpdate() {
		return this.mLastUpdate;
	}

	public void setLastUpdate(Date value) {
		this.mLastUpdate = value;
	}
	
}
