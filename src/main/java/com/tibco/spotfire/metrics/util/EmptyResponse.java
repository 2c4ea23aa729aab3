/*
 * Single-method callback that receives a Throwable which may be null.
 */
package com.tibco.spotfire.metrics.util;

import org.jetbrains.annotations.Nullable;

public interface EmptyResponse {

    void run(@Nullable Throwable throwable);

}
