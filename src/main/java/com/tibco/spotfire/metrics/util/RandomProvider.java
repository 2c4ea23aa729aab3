/*
 * Supplies random ints, either unrestricted or limited by a max argument.
 */
package com.tibco.spotfire.metrics.util;

public interface RandomProvider {

	int nextInt();

	int nextInt(int max);

}
