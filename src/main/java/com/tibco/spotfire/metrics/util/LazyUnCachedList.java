package com.tibco.spotfire.metrics.util;

import java.io.Closeable;
import java.util.List;

public interface LazyUnCachedList<E> extends List<E>, Closeable {
	boolean isClosed();

	/**
	 * Returns the element at the specified position in this List
	 *
	 * @param index index of the element to return
	 * @return the element at the specified position in this List
	 */
	E get(int index);

	/**
	 * Redeclared without IOException, so callers of close need no try/catch.
	 */
	void close();
}
