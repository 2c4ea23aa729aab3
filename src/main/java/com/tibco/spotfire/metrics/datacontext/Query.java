package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base query class containing methods shared by all abstract query types.
 * 
 * @param <T>  (Enum) Determines which attribute type the abstract query object can reference.
 * 
 * @see UserQuery
 * @see UserAttributes
 * 
 * @see ReportLinkQuery
 * @see ReportLinkAttributes
 *
 */
public abstract class Query<T> {

    /**
     * Keyed by attribute. A later equalTo on the same attribute replaces the earlier values rather
     * than adding to them.
     */
    private Map<T, Object[]> mEqualAttributes;
    private Map<T, Object> mGreaterThanAttributes;
    private Map<T, Object> mLessThanAttributes;
    
    /**
     * Each contains() call appends its own one-entry map, so repeated searches add up instead of
     * replacing one another.
     */
    private List<Map<T[], Object[]>> mSearchEqualAttributes;
    
    /**
     * Head of a linked chain of sorts. The first sort() call becomes the primary sort; it stays
     * null until then.
     */
    private SortDescription<T> mSortDescription;

    /**
     * Cached result of toString(). Builder operations and the getters reset it to null so the
     * string is built again.
     */
    private String mAsString;    
    
    private Log mLog;
    
    /**
     * Only accessible via sub-class.
     * @param log Logging instance used for all log output
     */
    public Query(Log log)
    {
        // Thrown without logging, since there is no logger yet to write to.
        if (log == null)
        {
            throw new java.lang.IllegalArgumentException("log");
        }
        
        this.mLog = log;
    }
    
    /**
     * Each query type must implement this method to check whether an EQUAL
     * operation is allowed on a given attribute type.
     * @param attributeName Enum type of attribute name
     * @return True if the operation is not allowed on the attribute.
     */
    public abstract boolean disallowAttributeEqualTo(T attributeName);
    
    /**
     * Each query type must implement this method to check whether an GREATER THAN
     * operation is allowed on a given attribute type.
     * @param attributeName Enum type of attribute name
     * @return True if the operation is not allowed on the attribute.
     */
    public abstract boolean disallowAttributeGreaterThan(T attributeName);
    
    /**
     * Each query type must implement this method to check whether an LESS THAN
     * operation is allowed on a given attribute type.
     * @param attributeName Enum type of attribute name
     * @return True if the operation is not allowed on the attribute.
     */
    public abstract boolean disallowAttributeLessThan(T attributeName);

    /**
     * Each query type must implement this method to check whether an SORT
     * operation is allowed on a given attribute type.
     * @param attributeName Enum type of attribute name
     * @return True if the operation is not allowed on the attribute.
     */
    public abstract boolean disallowAttributeSort(T attributeName);

    /**
     * Created on first use so callers never get null. The map itself is returned, so changes made
     * through it go into this query.
     */
    public Map<T, Object[]> getEqualAttributes() {
        if (this.mEqualAttributes == null)
        {
            this.mEqualAttributes = new HashMap<T, Object[]>();
        }
        
        this.mAsString = null;
        return this.mEqualAttributes;
    }

    public Map<T, Object> getGreaterThanAttributes() {
        if (this.mGreaterThanAttributes == null)
        {
            this.mGreaterThanAttributes = new HashMap<T, Object>();
        }
        
        this.mAsString = null;
        return this.mGreaterThanAttributes;
    }


    public Map<T, Object> getLessThanAttributes() {
        if (this.mLessThanAttributes == null)
        {
            this.mLessThanAttributes = new HashMap<T, Object>();
        }
        
        this.mAsString = null;
        return this.mLessThanAttributes;
    }

    
    /**
     * Same lazy creation as the other getters. The list is returned directly, not copied.
     */
    public List<Map<T[], Object[]>> getSearchEqualAttributes() {
        if (this.mSearchEqualAttributes == null)
        {
            this.mSearchEqualAttributes = new ArrayList<Map<T[], Object[]>>();
        }
        
        this.mAsString = null;
        return this.mSearchEqualAttributes;
    }
    
    /**
     * Returns null when sort() was never called.
     */
    public SortDescription<T> getSortDescription()
    {
        this.mAsString = null;
        return this.mSortDescription;
    }
    
    /**
     * The condition is added only when a method such as equalTo is called on the returned builder.
     */
    public QueryAttributeBuilder attribute(T attributeName)
    {
        this.mAsString = null;
        return new QueryAttributeBuilder(this.mLog, this, attributeName);
    }
    
    public QuerySearchAttributeBuilder search(T... attributeNames)
    {
        this.mAsString = null;
    	return new QuerySearchAttributeBuilder(this.mLog, this, attributeNames);
    }
    
    /**
     * Builds a condition that spans several attributes at once, such as a search over KPI and NAME
     * together.
     */
    public class QuerySearchAttributeBuilder
    {
        private final Log mLog; 
        protected final Query<T> mQuery;
        protected final T[] mAttributeNames;
        
        protected QuerySearchAttributeBuilder(Log log, Query<T> query, T... attributeNames)
        {
           if (null == log)
            {
                throw new java.lang.IllegalArgumentException("log");
            }
            
            if (null == query)
            {
                IllegalArgumentException e = new java.lang.IllegalArgumentException("query");
                log.error(QueryAttributeBuilder.class, e, "QueryAttributeBuilder: An instance of query is null");
                throw e;
            }

            // At least one attribute is needed, so search() with no arguments fails here.
            if (null == attributeNames || attributeNames.length == 0)
            {
                IllegalArgumentException e = new java.lang.IllegalArgumentException("attributes");
                log.error(QueryAttributeBuilder.class, e, "QueryAttributeBuilder: An instance of attributeNames is null or empty");
                throw e;
            }

            mLog = log;
            mQuery = query;
            // The varargs array is stored as passed, not copied.
            mAttributeNames = attributeNames;
        }
        
        /**
         * Defines the search equal operation to be performed on the attribute. Update the query with this
         * condition and return the query.
         * @param values The values to compare with the attribute being queried.
         * @return  The updated query
         */
        public Query<T> contains(Object... values) throws IllegalAttributeOperationException
        {
        	// No disallow check is made here, so any attribute can be searched.
        	if (this.mQuery.mSearchEqualAttributes == null) 
        	{
        		this.mQuery.mSearchEqualAttributes = new ArrayList<Map<T[], Object[]>>();
        	}
        	
        	// The key is an array, which hashes by identity. An entry can only be looked up again
        	// with this same array instance.
        	Map<T[], Object[]> searchValueMap = new HashMap<T[], Object[]>();
        	searchValueMap.put(mAttributeNames, values);
        	
        	this.mQuery.mSearchEqualAttributes.add(searchValueMap);
        	this.mQuery.mAsString = null;
        	
            return this.mQuery;
        }

    }
    
    /**
     * Binds one attribute to one comparison. Each operation checks the query's disallow rule
     * before changing the query.
     */
    public class QueryAttributeBuilder
    {
        private Log mLog;
        protected final Query<T> mQuery;
        protected final T mAttributeName;
        
        protected QueryAttributeBuilder(Log log, Query<T> query, T attributeName)
        {
            if (null == log)
            {
                throw new java.lang.IllegalArgumentException("log");
            }
            
            if (null == query)
            {
                IllegalArgumentException e = new java.lang.IllegalArgumentException("query");
                log.error(QueryAttributeBuilder.class, e, "QueryAttributeBuilder: An instance of query is null");
                throw e;
            }

            if (null == attributeName)
            {
                IllegalArgumentException e = new java.lang.IllegalArgumentException("attributeName");
                log.error(QueryAttributeBuilder.class, e, "QueryAttributeBuilder: An instance of attributeName is null");
                throw e;
            }

            mLog = log;
            mQuery = query;
            mAttributeName = attributeName;
        }
        
        /**
         * Defines the equals operation to be performed on the attribute. Update the query with this
         * condition and return the query.
         * @param values The values to compare with the attribute being queried.
         * @return  The updated query
         * @throws com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException throws exception if we attempt to run a
         * EQUALS operation on an attribute that doesn't support EQUAL queries. 
         */
        public Query<T> equalTo(Object... values) throws IllegalAttributeOperationException
        {
            // Checked before anything changes, so a refused operation leaves the query as it was.
            if (this.mQuery.disallowAttributeEqualTo(mAttributeName))
            {
                throw new IllegalAttributeOperationException(mAttributeName.toString(), "Cannot be equal");
            }
            
            if (this.mQuery.mEqualAttributes == null) 
            {
                this.mQuery.mEqualAttributes = new HashMap<T, Object[]>();
            }
            
            // For example, equalTo(1) then equalTo(2) on KPI stores only [2].
            this.mQuery.mEqualAttributes.put(this.mAttributeName, values);
            this.mQuery.mAsString = null;
            return this.mQuery;
        }

        /**
         * Defines the greater than operation to be performed on the attribute. Update the query with this
         * condition and return the query.
         * @param value The value to compare with the attribute being queried.
         * @return  The updated query
         * @throws com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException throws exception if we attempt to run a
         * GREATER THAN operation on an attribute that doesn't support GREATER THAN queries.
         */
        public Query<T> greaterThan(Object value) throws IllegalAttributeOperationException
        {
            if (this.mQuery.disallowAttributeGreaterThan(mAttributeName))
            {
                throw new IllegalAttributeOperationException(mAttributeName.toString(), "Cannot be greater than");
            }
            
            if (this.mQuery.mGreaterThanAttributes == null) 
            {
                this.mQuery.mGreaterThanAttributes = new HashMap<T, Object>();
            }

            this.mQuery.mGreaterThanAttributes.put(this.mAttributeName, value);
            this.mQuery.mAsString = null;
            return this.mQuery;
        }

        /**
         * Defines the less than operation to be performed on the attribute. Update the query with this
         * condition and return the query.
         * @param value The value to compare with the attribute being queried.
         * @return  The updated query
         * @throws com.tibco.spotfire.metrics.datacontext.IllegalAttributeOperationException throws exception if we attempt to run a
         * LESS THAN operation on an attribute that doesn't support LESS THAN queries.
         */
        public Query<T> lessThan(Object value) throws IllegalAttributeOperationException
        {
            if (this.mQuery.disallowAttributeLessThan(mAttributeName))
            {
                throw new IllegalAttributeOperationException(mAttributeName.toString(), "Cannot be less than");
            }
            
            if (this.mQuery.mLessThanAttributes == null) 
            {
                this.mQuery.mLessThanAttributes = new HashMap<T, Object>();
            }

            this.mQuery.mLessThanAttributes.put(this.mAttributeName, value);
            this.mQuery.mAsString = null;
            return mQuery;
        }

        public Query<T> sort(SortType sortType) throws IllegalAttributeOperationException
        {
            if (this.mQuery.disallowAttributeSort(mAttributeName))
            {
                throw new IllegalAttributeOperationException(mAttributeName.toString(), "Cannot be sorted");
            }
            
            // Made before the chain walk. An invalid sortType fails here, before the chain is
            // touched.
            SortDescription<T> sortDescription = new SortDescription<T>(mLog, this.mAttributeName, sortType);
            
            this.mQuery.mAsString = null;
            SortDescription<T> sort = this.mQuery.mSortDescription;
            
            if (sort == null)
            {
                this.mQuery.mSortDescription = sortDescription;
                return this.mQuery;
            }
            
            // Append to the end of the existing chain of secondary sorts
            while(sort.getSecondarySort() != null)
            {
                sort = sort.getSecondarySort();
            }

            sort.setSecondarySort(sortDescription);

            return this.mQuery;
        }

        
    }

    
    @Override
    public String toString() {
        if (this.mAsString != null) {
            return mAsString;
        }
        
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Query: ");

        if (this.mEqualAttributes != null)
        {
            for (T attr : this.mEqualAttributes.keySet())
            {
                stringBuilder.append(attr.toString())
                    .append("=")
                        .append(Arrays.toString(this.mEqualAttributes.get(attr)))
                    .append("; ");
            }
        }

        if (this.mGreaterThanAttributes != null)
        {
            for (T attr : this.mGreaterThanAttributes.keySet())
            {
                stringBuilder.append(attr.toString())
                    .append(">")
                        .append(this.mGreaterThanAttributes.get(attr).toString())
                    .append("; ");
            }
        }

        if (this.mLessThanAttributes != null)
        {
            for (T attr : this.mLessThanAttributes.keySet())
            {
                stringBuilder.append(attr.toString())
                    .append("<")
                        .append(this.mLessThanAttributes.get(attr).toString())
                    .append("; ");
            }
        }
        
        if (this.mSearchEqualAttributes != null)
        {		       	    
            for (Map<T[], Object[]> attributeMap :  this.mSearchEqualAttributes) 
            {
            	for (T[] attr : attributeMap.keySet())
                {
                    stringBuilder.append(Arrays.toString(attr))
                        .append("=")
                            .append(Arrays.toString(attributeMap.get(attr)))
                        .append("; ");
                }
            }
            
        }
        
        
        if (this.mSortDescription != null)
        {
            stringBuilder.append("Sort:");
            
            // The local class lets the printer call itself, so it can follow the secondary-sort
            // links to the end of the chain.
            new Object() {
                void sortDescriptionPrinter(SortDescription<T> description) {
                    if (description != null) {
                        stringBuilder.append(" ")
                            .append(description.getAttribute().toString())
                            .append(" ")
                            .append(description.getSortType().toString())
                            .append(";");
                        sortDescriptionPrinter(description.getSecondarySort());
                    }
                }
            }.sortDescriptionPrinter(this.mSortDescription);
        }

        this.mAsString = stringBuilder.toString(); 
        return this.mAsString;
    }
    
    @Override
    public boolean equals(Object object)
    {
        // Any two Query objects with the same string are equal, whatever their subclass. An empty
        // UserQuery equals an empty ReportLinkQuery.
        if(object instanceof Query)
        {
            String s = object.toString();
            return s.equals(this.toString());
        }
        else
        {
            return super.equals(object);
        }
    }
    
    @Override
    public int hashCode()
    {
        // Built from the same string as equals(), so queries that are equal always share a hash
        // code.
        return this.toString().hashCode();
    }
}
