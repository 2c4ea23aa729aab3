/*
 * Supplies a fresh EmptyPersistenceProvider on each call, for callers that need a provider which
 * stores nothing.
 */
package com.tibco.spotfire.metrics.datacontext.persistenceprovider;

import com.tibco.spotfire.metrics.datacontext.DataProvider;

import org.jetbrains.annotations.NotNull;

public class EmptyPersistenceProviderFactory implements PersistenceProviderFactory {

    @NotNull
    @Override
    public DataProvider newPersistenceProvider() {
        return new EmptyPersistenceProvider();
    }
}
