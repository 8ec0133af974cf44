/*
 * Checks that SortedArrayList sorts its given list by the comparator, keeps order on add, and that
 * floor, ceiling and nearest return indexes, not values.
 */
package com.github.lorvenex.common.collection.list;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SortedArrayListTest {
    @Test
    void keepsOrderAndFindsNeighbours() {
        SortedArrayList<Integer> list = new SortedArrayList<>(new ArrayList<>(List.of(30, 10, 20)), false, (a, b) -> a - b);
        list.add(25);
        list.add(5);
        list.add(35);
        assertEquals(List.of(5, 10, 20, 25, 30, 35), list);

        // at an element
        assertEquals(2, list.floor(20));
        assertEquals(2, list.ceiling(20));
        assertEquals(2, list.nearest(20));
        // between elements: nearest takes the closer one, the lower on a tie
        assertEquals(3, list.floor(27));
        assertEquals(4, list.ceiling(27));
        // 29 lies between 25 at index 3 and 30 at index 4, nearer 30; 27 is nearer 25; 15 is
        // equally far from 10 and 20, so index 1.
        assertEquals(4, list.nearest(29));
        assertEquals(3, list.nearest(27));
        assertEquals(1, list.nearest(15));
        // beyond the ends
        assertEquals(-1, list.floor(1));
        // Below the first element ceiling and nearest give index 0, and above the last all three
        // give 5, the last index.
        assertEquals(0, list.ceiling(1));
        assertEquals(0, list.nearest(1));
        assertEquals(5, list.floor(40));
        assertEquals(5, list.ceiling(40));
        assertEquals(5, list.nearest(40));
    }
}
