package com.tibco.spotfire.metrics.model;

/**
 * Creates a new Connection for the given shared cache name.
 */
public interface TempConnectionFactory {
	public Connection newConnection(String sharedCacheName); 
}
