/*
 * Applies a caller-supplied Mapper to every element of a collection, in iteration order, and
 * gathers the results into a new list or set; the input collection is left unchanged.
 */
package com.tibco.spotfire.metrics.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CollectionMap {

	private CollectionMap() {
	}

	public static <T, U> List<U> mapToList(@NotNull final Collection<T> collection, @NotNull final Mapper<T, U> mapper) {
		// Presized to the source size; the list keeps one entry per element, duplicates included.
		final List<U> ar = new ArrayList<>(collection.size());
		for (final T t : collection) {
			ar.add(mapper.map(t));
		}
		return ar;
	}

	public static <T, U> Set<U> mapToSet(@NotNull final Collection<T> collection, @NotNull final Mapper<T, U> mapper) {
		// Equal mapped values collapse into one entry, so the set can be smaller than the input.
		final Set<U> hs = new HashSet<>(collection.size());
		for (final T t : collection) {
			hs.add(mapper.map(t));
		}
		return hs;
	}

	public interface Mapper<T, U> {
		U map(final T t);
	}

}
