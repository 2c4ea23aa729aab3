/*
 * Implements RandomProvider by delegating to one java.util.Random created in the constructor; a
 * null log is rejected with IllegalArgumentException.
 */
package com.tibco.spotfire.metrics.util;

import java.util.Random;

public class DefaultRandomProvider implements RandomProvider {

	private Log mLog;
	private Random mRandom;

	public DefaultRandomProvider(Log log) {
		if (log == null) {
			throw new IllegalArgumentException("log");
		}
		this.mLog = log;
		this.mRandom = new Random();
	}

	@Override
	public int nextInt() {
		return this.mRandom.nextInt();
	}

	@Override
	public int nextInt(int max) {
		// Random.nextInt(max) returns a value from 0 up to max - 1 and throws
		// IllegalArgumentException when max is zero or negative.
		return this.mRandom.nextInt(max);
	}

}
