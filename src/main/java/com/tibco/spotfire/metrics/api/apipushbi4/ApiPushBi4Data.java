/*
 * Serializable result of a successful credential check, holding an authenticated flag and the user
 * name that getUserId returns.
 */
package com.tibco.spotfire.metrics.api.apipushbi4;

import java.io.Serializable;

public class ApiPushBi4Data implements Serializable {

    /**
     * The fixed serialVersionUID keeps class edits from changing the serialized identity of stored
     * instances.
     */
    private static final long serialVersionUID = 1004010645054901066L;
    private boolean mAuthenticated;
    private String mUserName;

    public boolean isAuthenticated() {

        return mAuthenticated;
    }

    public void setAuthenticated(boolean authenticated) {

        mAuthenticated = authenticated;
    }

    public String getUserName() {

        return mUserName;
    }

    public void setUserName(String userName) {

        mUserName = userName;
    }
}
