/*
 * Holds one sort key, an attribute and its direction, plus an optional link to the next key, so a
 * chain of these gives a primary sort followed by secondary sorts. Query's sort builder walks to
 * the end of the chain and calls setSecondarySort to append, and Query.toString follows
 * getSecondarySort to print each key in order. Both constructors reject a null log, attribute or
 * sortType.
 */
package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.util.Log;

public class SortDescription<T> 
{
    Log mLog;
    
    private T mAttribute;
    private SortType mSortType;
    /**
     * Null marks the end of the chain; both the sort builder and toString stop walking here.
     */
    private SortDescription<T> mSecondarySort;
    
    public SortDescription(Log log, T attribute, SortType sortType)
    {
        if (log == null)
        {
            // A null log is thrown without logging, since there is no logger to report it.
            throw new IllegalArgumentException("log");
        }
        
        if (attribute == null)
        {
            IllegalArgumentException exception = new IllegalArgumentException("attribute");
            log.error(SortDescription.class, exception, "SortDescription: An instance of attribute is null");
            throw exception;
        }
        
        if (sortType == null)
        {
            IllegalArgumentException exception = new IllegalArgumentException("sortType");
            log.error(SortDescription.class, exception, "SortDescription: An instance of sortType is null");
            throw exception;
        }
        
        this.mLog = log;
        this.mAttribute = attribute;
        this.mSortType = sortType;
        this.mSecondarySort = null;
    }

    /**
     * secondarySort is not checked and may be null; an existing chain passed here is linked as is.
     */
    public SortDescription(Log log, T attribute, SortType sortType, SortDescription<T> secondarySort)
    {
        if (log == null)
        {
            throw new IllegalArgumentException("log");
        }
        
        if (attribute == null)
        {
            IllegalArgumentException exception = new IllegalArgumentException("attribute");
            log.error(SortDescription.class, exception, "SortDescription: An instance of attribute is null");
            throw exception;
        }
        
        if (sortType == null)
        {
            IllegalArgumentException exception = new IllegalArgumentException("sortType");
            log.error(SortDescription.class, exception, "SortDescription: An instance of sortType is null");
            throw exception;
        }
        
        this.mLog = log;
        this.mAttribute = attribute;
        this.mSortType = sortType;
        this.mSecondarySort = secondarySort;
    }

    public T getAttribute()
    {
        return this.mAttribute;
    }
    
    public SortType getSortType()
    {
        return this.mSortType;
    }

    public SortDescription<T> getSecondarySort()
    {
        return this.mSecondarySort;
    }
    
    /**
     * Replaces any existing successor, dropping the rest of the chain, so the sort builder calls
     * this only on the last link.
     */
    public void setSecondarySort(SortDescription<T> secondarySort)
    {
        this.mSecondarySort = secondarySort;
    }
}
