/*
 * Holds a user name and password in two public mutable fields.
 */
package com.tibco.spotfire.metrics.api.apipushbi4.dto;

public class LogOnInfo {

    public String UserName;
    public String Password;
}
