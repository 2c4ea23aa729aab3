/*
 * Restricts connection queries to equality filters on any attribute and sorting by NAME only.
 */
package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.util.Log;

public class ConnectionQuery extends Query<ConnectionAttributes> {

    public ConnectionQuery(Log log) {
        super(log);
    }

    @Override
    public boolean disallowAttributeEqualTo(ConnectionAttributes attribute) {
        return false;
    }

    @Override
    public boolean disallowAttributeGreaterThan(ConnectionAttributes attribute) {
        // No connection attribute supports greater-than or less-than comparisons.
        return true;
    }

    @Override
    public boolean disallowAttributeLessThan(ConnectionAttributes attribute) {
        return true;
    }

    @Override
    public boolean disallowAttributeSort(ConnectionAttributes attribute) {
        // ID, LAST_OPEN and DEMO cannot be sorted on.
        switch (attribute) {
            case NAME:
                return false;

            default:
                return true;
        }
    }
}
