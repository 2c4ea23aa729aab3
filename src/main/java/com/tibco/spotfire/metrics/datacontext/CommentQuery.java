/*
 * Restricts comment queries: equality filters are allowed on every attribute, while greater-than,
 * less-than and sorting are allowed only on CREATED.
 */
package com.tibco.spotfire.metrics.datacontext;

import com.tibco.spotfire.metrics.util.Log;

public class CommentQuery extends Query<CommentAttributes> {

    public CommentQuery(Log log) {
        super(log);
    }

    @Override
    public boolean disallowAttributeEqualTo(CommentAttributes attribute) {
        // Returning false permits the comparison, and true forbids it.
        return false;
    }

    @Override
    public boolean disallowAttributeGreaterThan(CommentAttributes attribute) {
        // ID, PARENT_ID and COMMENT fall to default and are refused.
        switch (attribute) {
            case CREATED:
                return false;

            default:
                return true;
        }
    }

    @Override
    public boolean disallowAttributeLessThan(CommentAttributes attribute) {
        switch (attribute) {
            case CREATED:
                return false;

            default:
                return true;
        }
    }

    @Override
    public boolean disallowAttributeSort(CommentAttributes attribute) {
        switch (attribute) {
            case CREATED:
                return false;

            default:
                return true;
        }
    }
}
