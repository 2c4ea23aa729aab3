/*
 * Stores a user's id, alias, names, display name, email, distinguished name, telephone and
 * last-update time, each read through a User getter and replaced by a setter. No setter validates
 * its argument, so any field may be null.
 */
package com.tibco.spotfire.metrics.model;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class MutableUser implements User {

	private String mId;
	private String mAlias;
	private String mFirstName;
	private String mLastName;
	private String mDisplayName;
	private String mPrimaryEmail;
	private String mDistinguishedName;
	private String mPrimaryTelephone;
	/**
	 * The only field that neither constructor sets; it stays null until setLastUpdate is called.
	 */
	private Date mLastUpdate;
	
	/**
	 * Default constructor
	 */
	public MutableUser() {
	}
	
	/**
	 * Every argument is stored exactly as given, nulls included; the last-update time is left
	 * unset.
	 */
	public MutableUser(String id, String alias, String firstName,
			String lastName, String displayName, String primaryEmail,
			String distinguishedName, String primaryTelephone) {
		this.mId = id;
		this.mAlias = alias;
		this.mFirstName = firstName;
		this.mLastName = lastName;
		this.mDisplayName = displayName;
		this.mPrimaryEmail = primaryEmail;
		this.mDistinguishedName = distinguishedName;
		this.mPrimaryTelephone = primaryTelephone;
	}

	@Override
	public String getId() {
		return this.mId;
	}
	
	public void setId(String value) {
		this.mId = value;
	}

	@Override
	public String getAlias() {
		return this.mAlias;
	}
	
	public void setAlias(String value) {
		this.mAlias = value;
	}

	@Override
	public String getFirstName() {
		return this.mFirstName;
	}
	
	public void setFirstName(String value) {
		this.mFirstName = value;
	}

	@Override
	public String getLastName() {
		return this.mLastName;
	}
	
	public void setLastName(String value) {
		this.mLastName = value;
	}

	@Override
	public String getDisplayName() {
		return this.mDisplayName;
	}
	
	public void setDisplayName(String value) {
		this.mDisplayName = value;
	}

	@Override
	public String getPrimaryEmail() {
		return this.mPrimaryEmail;
	}
	
	public void setPrimaryEmail(String value) {
		this.mPrimaryEmail = value;
	}

	@Override
	public String getDistinguishedName() {
		return this.mDistinguishedName;
	}
	
	public void setDistinguishedName(String value) {
		this.mDistinguishedName = value;
	}

	@Override
	public String getPrimaryTelephone() {
		return this.mPrimaryTelephone;
	}
	
	public void setPrimaryTelephone(String value) {
		this.mPrimaryTelephone = value;
	}

	@Override
	@Nullable
	public Date getLastUpdate() {
		// Null for a user built by either constructor until setLastUpdate runs.
		return this.mLastUpdate;
	}
	
	public void setLastUpdate(Date value) {
		this.mLastUpdate = value;
	}
}
