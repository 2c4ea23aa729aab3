package com.tibco.spotfire.metrics.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a property that is to be left out of the model.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface IgnoreInModel {
}
