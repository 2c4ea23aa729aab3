/*
 * Holds one user record that Jackson builds from the API's JSON and turns into the app's User
 * model. Each setter is bound to a capitalized JSON property name such as "Id" or "PrimaryEmail".
 * Properties the class does not know are ignored, so extra fields from the server do not make
 * parsing fail. After parsing, toUser copies all eight fields into a MutableUser and stamps it
 * with the time of the conversion.
 */
package com.tibco.spotfire.metrics.api.api1.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.tibco.spotfire.metrics.model.MutableUser;
import com.tibco.spotfire.metrics.model.User;

import java.util.Date;

/**
 * User as delivered by the api.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@SuppressWarnings({"WeakerAccess", "unused"})
public class UserDto {
	private String mId;
	private String mAlias;
	private String mFirstName;
	private String mLastName;
	private String mDisplayName;
	private String mPrimaryEmail;
	private String mDistinguishedName;
	private String mPrimaryTelephone;

	public UserDto() {
	}

	public String getId() {
		return mId;
	}

	@JsonProperty("Id")
	public void setId(String id) {
		mId = id;
	}

	public String getAlias() {
		return mAlias;
	}

	@JsonProperty("Alias")
	public void setAlias(String alias) {
		mAlias = alias;
	}

	public String getFirstName() {
		return mFirstName;
	}

	@JsonProperty("FirstName")
	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getLastName() {
		return mLastName;
	}

	@JsonProperty("LastName")
	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	@JsonProperty("DisplayName")
	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getPrimaryEmail() {
		return mPrimaryEmail;
	}

	@JsonProperty("PrimaryEmail")
	public void setPrimaryEmail(String primaryEmail) {
		mPrimaryEmail = primaryEmail;
	}

	public String getDistinguishedName() {
		return mDistinguishedName;
	}

	@JsonProperty("DistinguishedName")
	public void setDistinguishedName(String distinguishedName) {
		mDistinguishedName = distinguishedName;
	}

	public String getPrimaryTelephone() {
		return mPrimaryTelephone;
	}

	@JsonProperty("PrimaryTelephone")
	public void setPrimaryTelephone(String primaryTelephone) {
		mPrimaryTelephone = primaryTelephone;
	}

	@Override
	public int hashCode() {
		// Two DTOs with the same non-null id hash alike, whatever their other fields. When the id
		// is null, the hash falls back to Object's identity hash.
		return (mId != null) ? mId.hashCode() : super.hashCode();
	}

	public User toUser() {
		// The argument order must match MutableUser's constructor: id, alias, first name, last
		// name, display name, email, distinguished name, telephone. Because all eight are Strings,
		// swapping two of them would still compile.
		MutableUser u = new MutableUser(mId, mAlias, mFirstName, mLastName, mDisplayName, mPrimaryEmail, mDistinguishedName, mPrimaryTelephone);
		// The last-update value is the moment this method runs, not a value sent by the server, so
		// each call stamps a fresh time.
		u.setLastUpdate(new Date());

		return u;
	}
}
