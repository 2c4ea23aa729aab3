/*
 * Checks that the cache, holding 2 entries, counts a get as a use: after reading "a", adding "c"
 * evicts "b", not "a".
 */
package com.tibco.spotfire.metrics.simplecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LruHashSimpleCacheTest {

    @Test
    public void readingTheOldestEntryKeepsItAndEvictsTheNextOldest() {
        LruHashSimpleCache<String, String> cache = new LruHashSimpleCache<>(2);
        cache.add("a", "A");
        cache.add("b", "B");
        assertEquals("A", cache.get("a"));

        cache.add("c", "C");
        assertEquals("A", cache.get("a"));
        assertNull(cache.get("b"));
        assertEquals(2, cache.size());
    }
}
