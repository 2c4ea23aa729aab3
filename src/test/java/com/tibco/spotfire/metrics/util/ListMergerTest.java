/*
 * Checks ListMerger's list iterator over two joined lists. Removing "a" and adding "x" and "y"
 * after "b" must not disturb iteration, which still reaches "c". An add after the end appends "d",
 * so toArray gives all five in order.
 */
package com.tibco.spotfire.metrics.util;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.junit.Test;

public class ListMergerTest {

    @Test
    public void iteratorRemovalsAndAdditionsMoveItsEndAndAShortArrayIsReplaced() {
        ListMerger<String> merger = new ListMerger<>(new ArrayList<>(asList("a", "b")), new ArrayList<>(asList("c")));
        List<String> seen = new ArrayList<>();
        ListIterator<String> iterator = merger.listIterator();
        while (iterator.hasNext()) {
            seen.add(iterator.next());
            if (seen.size() == 1) {
                iterator.remove();
            } else if (seen.size() == 2) {
                iterator.add("x");
                iterator.add("y");
            }
        }
        iterator.add("d");

        assertEquals(asList("a", "b", "c"), seen);
        assertArrayEquals(new String[]{"b", "x", "y", "c", "d"}, merger.toArray(new String[0]));
    }
}
