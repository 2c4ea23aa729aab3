/*
 * Creates CacheProvider instances that all share the single Log supplied at construction; a null
 * Log makes the constructor throw IllegalArgumentException.
 */
package com.tibco.spotfire.metrics.datacontext.cacheprovider;

import com.tibco.spotfire.metrics.datacontext.DataProvider;
import com.tibco.spotfire.metrics.util.Log;

import org.jetbrains.annotations.NotNull;

public class DefaultCacheProviderFactory implements CacheProviderFactory {

    Log mLog;

    public DefaultCacheProviderFactory(Log log) {
        if (log == null)        {
            throw new IllegalArgumentException("log");
        }
        this.mLog = log;
    }

    @NotNull
    public DataProvider newCacheProvider(@NotNull DataProvider missProvider) {
        // Each call returns a new CacheProvider with its own caches wrapping missProvider.
        return new CacheProvider(missProvider, mLog);
    }
}
