package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.util.Log;

/**
 * This query allows the following operations:
 * <code>
 * // Retrieves the user with the given ID
 * new UserQuery(log).attribute(UserAttributes.ID).equalTo(5);
 * </code>
 * Note: No GREATER THAN, LESS THAN, or SORT operations are currently supported on any of the User attributes.
 *
 */
public class UserQuery extends Query<UserAttributes> {

    /**
     * @param log Logging instance used for all log output
     */
    public UserQuery(Log log) {
        super(log);
    }
    
    /**
     * We support EQUAL queries on all of the User Attributes.
     */
    @Override
    public boolean disallowAttributeEqualTo(UserAttributes attributeName)
    {
        // Equality is allowed on every user attribute.
        return false;
    }

    @Override
    public boolean disallowAttributeGreaterThan(UserAttributes attributeName)
    {
        // Range comparisons are refused for every user attribute.
        return true;
    }

    @Override
    public boolean disallowAttributeLessThan(UserAttributes attributeName)
    {
        return true;
    }

    @Override
    public boolean disallowAttributeSort(UserAttributes attributeName)
    {
        // Sorting is refused, so a user query never holds a sort description.
        return true;
    }
}
