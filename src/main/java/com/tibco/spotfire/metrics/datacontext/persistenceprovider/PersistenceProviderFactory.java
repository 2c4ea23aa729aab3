/*
 * Abstracts how a persistence DataProvider is created; implementations must return a non-null
 * provider.
 */
package com.tibco.spotfire.metrics.datacontext.persistenceprovider;

import com.tibco.spotfire.metrics.datacontext.DataProvider;

import org.jetbrains.annotations.NotNull;

public interface PersistenceProviderFactory {
    @NotNull
    DataProvider newPersistenceProvider();
}
