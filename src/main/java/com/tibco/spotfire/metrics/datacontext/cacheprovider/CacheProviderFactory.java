package com.tibco.spotfire.metrics.datacontext.cacheprovider;

import com.tibco.spotfire.metrics.datacontext.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * A factory that creates a CacheProvider based on a DataProvider.
 */
public interface CacheProviderFactory {

    /**
     * Creates a CacheProvider
     *
     * @param missProvider The DataProvider used for cache misses.
     * @return A newly created cache provider.
     */
    @NotNull
    DataProvider newCacheProvider(@NotNull DataProvider missProvider);
}
