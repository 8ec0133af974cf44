package com.calridex.plane.index;

import com.calridex.plane.data.BusLineUnit;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlaneIndexTest {
    // the index pads its box by one 750-unit cell: cells start at 112e6 - 750 and 26e6 - 750
    private static List<Integer> cellOf(double lon, double lat) {
        // Micro-degrees minus the padded origin, floored to a 750 multiple; 112.1001 gives 100850,
        // then 100500, so the cell starts at 112099750.
        int x = (int) (lon * 1000000) - (112000000 - 750);
        int y = (int) (lat * 1000000) - (26000000 - 750);
        return List.of(x / 750 * 750 + 112000000 - 750, y / 750 * 750 + 26000000 - 750);
    }

    private static Set<List<Integer>> crossed(double sLon, double sLat, double eLon, double eLat) {
        Set<List<Integer>> cells = new HashSet<>();
        // Steps along these segments are at most about 4 units, far below a 750-unit cell, so each
        // cell passed through gets a sample.
        for (int j = 0; j <= 1000; j++) {
            cells.add(cellOf(sLon + (eLon - sLon) * j / 1000, sLat + (eLat - sLat) * j / 1000));
        }
        return cells;
    }

    private static Set<List<Integer>> keys(HashMap<Grid, BusLineUnit> cells) {
        Set<List<Integer>> keys = new HashSet<>();
        cells.keySet().forEach(grid -> keys.add(List.of(grid.x, grid.y)));
        return keys;
    }

    @Test
    void aSegmentIsFiledInEveryCellItCrosses() {
        // The last argument is 1, so the segments are filed only in the cells they cross; the
        // second test uses 2.
        PlaneIndex<BusLineUnit> index = new PlaneIndex<>(112.0, 26.0, 113.0, 27.0, BusLineUnit.class, 1);
        double[][] segments = {
                {112.1001, 26.5001, 112.1031, 26.5001}, // east
                {112.2001, 26.5001, 112.2001, 26.4971}, // south
                {112.3001, 26.5001, 112.3041, 26.5022}, // rising
                {112.4041, 26.5001, 112.4001, 26.5022}, // rising, drawn westwards
                {112.5001, 26.5022, 112.5041, 26.5001}, // falling
        };
        for (double[] s : segments) {
            HashMap<Grid, BusLineUnit> cells = index.getSegment(s[0], s[1], s[2], s[3]);
            assertEquals(crossed(s[0], s[1], s[2], s[3]), keys(cells));
            // a point on the segment finds the unit filed there
            HashMap<Grid, BusLineUnit> found = index.getPoint(s[2], s[3]);
            assertEquals(1, found.size());
            assertTrue(cells.containsValue(found.values().iterator().next()));
        }
        // no cell away from the segments, and none outside the box
        assertTrue(index.getPoint(112.9, 26.9).isEmpty());
        // 111.0 is west of the box and its one-cell pad.
        assertTrue(index.getPoint(111.0, 26.5).isEmpty());
    }

    @Test
    void deeperLookupsReachTheNeighbouringCells() {
        PlaneIndex<BusLineUnit> index = new PlaneIndex<>(112.0, 26.0, 113.0, 27.0, BusLineUnit.class, 2);
        // Latitude 26.5001 is row 667 and longitudes 112.1001 to 112.1031 are columns 134 to 138;
        // with neighbours that is 7 columns by 3 rows, 21 cells.
        HashMap<Grid, BusLineUnit> cells = index.getSegment(112.1001, 26.5001, 112.1031, 26.5001);
        // five cells crossed, each with its eight neighbours: rows 666 to 668 of the index
        assertEquals(21, cells.size());
        // row 669 holds nothing, but a lookup two deep reaches row 668
        assertTrue(index.getPoint(112.1001, 26.5014).isEmpty());
        assertTrue(cells.containsValue(index.getPoint(112.1001, 26.5014, 2).values().iterator().next()));
    }
}
