package com.tibco.spotfire.metrics.model;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Read-only view of a user's identity and contact details; getLastUpdate is the only member marked
 * nullable.
 */
public interface User {
	
	String getId();
	String getAlias();
	String getFirstName();
	String getLastName();
	String getDisplayName();
	String getPrimaryEmail();
	String getDistinguishedName();
	String getPrimaryTelephone();
	@Nullable Date getLastUpdate();
	
}
