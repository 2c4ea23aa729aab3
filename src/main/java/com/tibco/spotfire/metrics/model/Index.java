package com.tibco.spotfire.metrics.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a field whose property should be indexed.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Index {
}
