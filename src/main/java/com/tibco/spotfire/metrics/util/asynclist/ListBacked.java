package com.tibco.spotfire.metrics.util.asynclist;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A class implementing {@link ListBacked} allows a wrapper class to access
 * a {@link List} field of that class.
 */
public interface ListBacked<T> {

    /**
     * Gets the backing list. Generally used to expose the list to outsiders.
     * 
     * @return the underlying list implementation
     */
    public @NotNull List<T> getList();

}
