package com.tibco.spotfire.metrics.simplecontainer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * An annotation indicating that a field should be injected with dependent types from the container.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {
}
