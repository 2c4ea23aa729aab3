/*
 * Contract for building and returning a populated dependency container through start.
 */
package com.tibco.spotfire.metrics.registery;

import com.tibco.spotfire.metrics.simplecontainer.Container;

public interface Bootstrapper {
    Container start();
}
