/*
 * Holds summary data for a KPI tree: model id, name, KPI total, update and expiry dates, hierarchy
 * field names and counts of green, yellow, red and gray children. The hierarchy field list can
 * also be written and read as a byte array through String2Byte, so it can be kept in a binary
 * form. The child total is not stored but summed from the four color counts on each call, so it
 * always matches them.
 */
package com.tibco.spotfire.metrics.model;

import com.tibco.spotfire.metrics.util.String2Byte;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class MutableKpiTreeInfo implements KpiTreeInfo {

	private String mKpiModelId;
	private String mName;
	/**
	 * Set separately from the color counts and not checked against them or against
	 * getNumberOfChildren.
	 */
	private int mTotalKpis;
	private Date mUpdateDate;
	private Date mExpiresDate;
	private List<String> mHierarchyFields;
	private int mGreenChildren;
	private int mYellowChildren;
	private int mRedChildren;
	private int mGrayChildren;
	/**
	 * Not set by either constructor, so it stays null until setLastUpdate; it is a separate field
	 * from mUpdateDate.
	 */
	private Date mLastUpdate;
	
	/**
	 * Default constructor
	 */
	public MutableKpiTreeInfo() {
	}

	public MutableKpiTreeInfo(String kpiModelId, String name, int totalKpis, Date updateDate,
			Date expiresDate, List<String> hierarchyFields, int greenChildren, int yellowChildren, int redChildren, int grayChildren) {
		this.mKpiModelId = kpiModelId;
		this.mName = name;
		this.mTotalKpis = totalKpis;
		this.mUpdateDate = updateDate;
		this.mExpiresDate = expiresDate;
		this.mHierarchyFields = hierarchyFields;
		this.mGreenChildren = greenChildren;
		this.mYellowChildren = yellowChildren;
		this.mRedChildren = redChildren;
		this.mGrayChildren = grayChildren;
	}

	@Override
	public String getKpiModelId() {
		return this.mKpiModelId;
	}

	@Override
	public String getName() {
		return this.mName;
	}

	@Override
	public int getTotalKpis() {
		return this.mTotalKpis;
	}

	@Override
	public Date getUpdateDate() {
		return this.mUpdateDate;
	}

	@Override
	public Date getExpiresDate() {
		return this.mExpiresDate;
	}

	@Override
	public List<String> getHierarchyFields() {
		return this.mHierarchyFields;
	}

	public void setHierarchyFields(List<String> value) {
		// The list is kept by reference, so later changes to the caller's list show through
		// getHierarchyFields.
		this.mHierarchyFields = value;
	}

	public void setHierarchyFieldsAsByteArray(byte[] data) {
		try {
			// If decoding throws IOException it is caught and ignored, and the previous hierarchy
			// list stays in place.
			this.mHierarchyFields = String2Byte.byteArray2StringList(data);
		} catch (IOException e) {
		}
	}

	public byte[] getHierarchyFieldsAsByteArray() {
		byte[] data = null;
		try {
			// Encoding failure gives null rather than an exception, so callers must handle a null
			// result.
			data = String2Byte.stringList2ByteArray(this.mHierarchyFields);
		} catch (IOException e) {
			data = null;
		}
		return data;
	}

	public void setKpiModelId(String value) {
		this.mKpiModelId = value;
	}

	public void setName(String value) {
		this.mName = value;
	}

	public void setTotalKpis(int value) {
		this.mTotalKpis = value;
	}

	public void setUpdateDate(Date value) {
		this.mUpdateDate = value;
	}

	public void setExpiresDate(Date value) {
		this.mExpiresDate = value;
	}

	@Override
	public int getGreenChildren() {
		return this.mGreenChildren;
	}

	public void setGreenChildren(int value) {
		this.mGreenChildren = value;
	}

	@Override
	public int getYellowChildren() {
		return this.mYellowChildren;
	}

	public void setYellowChildren(int value) {
		this.mYellowChildren = value;
	}

	@Override
	public int getRedChildren() {
		return this.mRedChildren;
	}
	
	public void setRedChildren(int value) {
		this.mRedChildren = value;
	}

	@Override
	public int getGrayChildren() {
		return this.mGrayChildren;
	}

	public void setGrayChildren(int value) {
		this.mGrayChildren = value;
	}

	@Override
	public int getNumberOfChildren() {
		// For example, 3 green, 1 yellow, 0 red and 2 gray children give 6.
		return this.mGreenChildren + this.mYellowChildren + this.mRedChildren + this.mGrayChildren;
	}

	@Override
	public Date getLastUpdate() {
		return this.mLastUpdate;
	}

	public void setLastUpdate(Date value) {
		this.mLastUpdate = value;
	}

}
