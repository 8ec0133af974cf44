/*
 * Buckets values of type T into square cells over a magnified integer lon/lat plane and returns
 * the cells near a point or along a segment. Coordinates are multiplied by a million, then snapped
 * to the lower-left corner of a cell of edgeLength units counted from the padded minimum. Storage
 * has two levels: a column map keyed by the x interval, each column holding a map from y interval
 * to one T. getSegment creates missing cells with T's no-argument constructor, while getPoint only
 * reads, so a point finds values only in cells that an earlier segment call created.
 */
package com.calridex.plane.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlaneIndex<T> {
    private Class<T> tClass;

    /**
     * LinkedHashMap keeps columns in the order they were first created; getIndexs hands out this
     * same map.
     */
    private Map<ParallelBorder, PlaneColumn<T>> indexs = new LinkedHashMap<>();


    private int minLon;
    private int minLat;

    private int maxLon;
    private int maxLat;

    /**
     * Also pads the region bounds, but the constructor reads it before setEdgeLength can run, so
     * that padding always uses 750.
     */
    private int edgeLength = 750;

    /**
     * Neighbourhood depth for getSegment: 1 takes just the crossing cell, 2 adds its eight
     * neighbours.
     */
    private int deep = 2;

    private final int MAGNIFY = 1000000; // 经纬度放大的倍数

    /**
     * Each offset is scaled by edgeLength, so one step from a cell corner lands on an adjacent
     * cell corner.
     */
    private final int[][] dirs = new int[][]{new int[]{1, 0}, new int[]{1, 1}, new int[]{0, 1},
            new int[]{-1, 1}, new int[]{-1, 0}, new int[]{-1, -1}, new int[]{0, -1}, new int[]{1, -1}}; // 东北西南四个方向主方向，副方向。

    public PlaneIndex(double minLon, double minLat, double maxLon, double maxLat, Class<T> cls,int deep) {
        this(minLon,minLat,maxLon,maxLat,cls);
        this.deep = deep;
    }

    public PlaneIndex(double minLon, double minLat, double maxLon, double maxLat, Class<T> cls) {
        this.minLon = magnify(minLon) - edgeLength;
        this.minLat = magnify(minLat) - edgeLength;

        // inRegion treats these limits as inclusive.
        this.maxLon = magnify(maxLon) + edgeLength + 1;
        this.maxLat = magnify(maxLat) + edgeLength + 1;

        tClass = cls;
    }

    public void setEdgeLength(int edgeLength) {
        this.edgeLength = edgeLength;
    }

    public HashMap<Grid, T> getPoint(double lon, double lat, int deep) {
        return getPoint(magnify(lon), magnify(lat), deep);
    }

    public HashMap<Grid, T> getPoint(double lon, double lat) {
        // Depth 1 looks only at the cell holding the point.
        return getPoint(magnify(lon), magnify(lat), 1);
    }

    private HashMap<Grid, T> getPoint(int x, int y, int deep) {
        HashMap<Grid, T> results = new HashMap<>();

        // Points outside the padded bounds get an empty map without any lookup.
        if (!inRegion(x, y))
            return results;

        x = getLonBorder(x);
        y = getLatBorder(y);

        getPoint(new Grid(x, y), deep, results);

        return results;
    }

    private void getPoint(Grid grid, int deep, HashMap<Grid, T> results) {
        // A cell already in results is not looked up again, and a value already stored under
        // another cell is not added twice, so each T appears once.
        if (!results.containsKey(grid)) {
            T re = getT(grid);
            if (re != null && !results.containsValue(re))
                results.put(grid, re);
        }

        // There is no visited set, so deeper calls re-enter overlapping neighbours; deep 2 covers
        // a 3x3 block and deep 3 a 5x5 block.
        if (deep == 1)
            return;

        for (int[] dir : dirs) {
            int x = grid.x + dir[0] * edgeLength;
            int y = grid.y + dir[1] * edgeLength;

            getPoint(new Grid(x, y), deep - 1, results);
        }
    }

    private T getT(Grid grid) {
        // Keys compare both interval ends, so a lookup matches only if edgeLength is the same as
        // when the cell was created.
        ParallelBorder xBorder = new ParallelBorder();
        xBorder.leftOrDown = grid.x;
        xBorder.setRightOrUp(edgeLength);

        PlaneColumn<T> column = indexs.getOrDefault(xBorder, null);

        if (column == null) return null;

        ParallelBorder yBorder = new ParallelBorder();
        yBorder.leftOrDown = grid.y;
        yBorder.setRightOrUp(edgeLength);

        return column.grids.getOrDefault(yBorder, null);
    }

    public HashMap<Grid, T> getSegment(double startLon, double startLat, double endLon, double endLat) {
        return getSegment(magnify(startLon), magnify(startLat), magnify(endLon), magnify(endLat));
    }

    private HashMap<Grid, T> getSegment(int sx, int sy, int ex, int ey) {
        HashMap<Grid, T> results = new HashMap<>();

        HashSet<Grid> filter = new HashSet<>();

        // Each crossing cell is then widened by the index's own deep field, not by a caller value.
        ArrayList<Grid> crossGrids = getGridsCrossSegment(sx, sy, ex, ey);

        // If T cannot be instantiated, the error is printed and the cells gathered so far are
        // returned.
        try {
            for (Grid grid : crossGrids) {
                getSegment(grid.x, grid.y, results, filter, deep);
            }
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        return results;
    }

    private ArrayList<Grid> getGridsCrossSegment(int sx, int sy, int ex, int ey) {
        ArrayList<Grid> crossGrids = new ArrayList<>();

        int diffX = ex - sx;
        int diffY = ey - sy;

        // Swaps the endpoints so the walk always goes left to right; negating both differences
        // keeps the slope unchanged.
        if (diffX < 0) {
            diffX = -diffX;
            diffY = -diffY;

            int temp = sx;
            sx = ex;
            ex = temp;
            temp = sy;
            sy = ey;
            ey = temp;
        }

        int sLon = getLonBorder(sx);
        int sLat = getLatBorder(sy);

        int eLon = getLonBorder(ex);
        int eLat = getLatBorder(ey);

        // A single column is listed row by row, which also avoids dividing by a zero diffX.
        if (sLon == eLon) {
            int st = Math.min(sLat, eLat);
            int et = Math.max(sLat, eLat);

            while (st <= et) {
                crossGrids.add(new Grid(sLon, st));
                st += edgeLength;
            }

            return crossGrids;
        }

        // Example taking minLon and minLat as 0, edgeLength 750: (0,0) to (1500,750) gives tan
        // 0.5; column 0 spans y 0..375 and adds (0,0), column 750 spans 375..750 and adds (750,0)
        // and (750,750), and column 1500 adds (1500,750).
        double tan = diffY * 1.0 / diffX;

        // 这里不会出现垂直的情况
        for (int x = sLon; x <= eLon; x += edgeLength) {
            // 这里是判断这条线段在所途径的范围内有几个格子。注意上下的方向
            int y = (int) (tan * (x - sx) + sy);
            // y and nextY are the line's heights at this column's left and right edges, so the
            // rows between them are the ones it passes.
            int nextY = (int) (tan * (x + edgeLength - sx) + sy);

            int bY = getLatBorder(y);

            int verticalGridNum = Math.abs((getLatBorder(nextY) - bY) / edgeLength); // 纵向经过多少个格子

            if (diffY >= 0)
                for (int j = 0; j <= verticalGridNum; j++) {
                    // Rows beyond the endpoint rows are skipped, which clips the first and last
                    // columns where the line runs past the endpoints.
                    if (bY >= sLat && bY <= eLat) {
                        crossGrids.add(new Grid(x, bY));
                    } else if (bY > eLat) {
                        break;
                    }

                    bY += edgeLength;
                }
            else
                for (int j = 0; j <= verticalGridNum; j++) {
                    if (bY <= sLat && bY >= eLat) {
                        crossGrids.add(new Grid(x, bY));
                    }else if (bY < eLat){
                        break;
                    }
                    bY -= edgeLength;
                }

        }

        return crossGrids;
    }


    /**
     * Snaps (sx, sy) to its cell and creates the column and the T there if absent. It records the
     * cell once in results, then recurses into the eight neighbours with deep - 1, with no
     * inRegion check.
     */
    public void getSegment(int sx, int sy, HashMap<Grid, T> results, HashSet<Grid> filter, int deep) throws IllegalAccessException, InstantiationException {
        ParallelBorder xBorder = new ParallelBorder();
        xBorder.leftOrDown = getLonBorder(sx);
        xBorder.setRightOrUp(edgeLength);

        PlaneColumn<T> column;
        if (!indexs.containsKey(xBorder)) {
            column = new PlaneColumn<T>();
            indexs.put(xBorder, column);
        } else
            column = indexs.get(xBorder);

        ParallelBorder yBorder = new ParallelBorder();
        yBorder.leftOrDown = getLatBorder(sy);
        yBorder.setRightOrUp(edgeLength);

        T unit;
        if (!column.grids.containsKey(yBorder)) {
            // Needs T to have an accessible no-argument constructor, otherwise the reflective
            // exceptions reach the caller.
            unit = tClass.newInstance();
            column.grids.put(yBorder, unit);
        } else
            unit = column.grids.get(yBorder);

        // Grid equality ignores deep, so filter blocks repeats of the same cell at any depth.
        Grid gridDeep = new Grid(xBorder.leftOrDown, yBorder.leftOrDown, deep);

        if (!filter.contains(gridDeep)) {
            results.put(new Grid(xBorder.leftOrDown, yBorder.leftOrDown), unit);
            filter.add(gridDeep);
        }

        if (deep == 1)
            return;

        for (int[] dir : dirs) {
            int u = sx + edgeLength * dir[0];
            int v = sy + edgeLength * dir[1];

            getSegment(u, v, results, filter, deep - 1);
        }
    }


    private boolean inRegion(int x, int y) {
        return x >= minLon && x <= maxLon && y >= minLat && y <= maxLat;
    }

    private int getLonBorder(int x) {
        // Example: with minLon 115999250 and edgeLength 750, x 116000100 gives 850 / 750 = 1, so
        // the corner is 116000000. Division truncates toward zero, so an x just below minLon also
        // maps to minLon.
        return (x - minLon) / edgeLength * edgeLength + minLon;
    }

    private int getLatBorder(int y) {
        return (y - minLat) / edgeLength * edgeLength + minLat;
    }

    private int magnify(double v) {
        // Truncating cast to integer millionths of a degree, e.g. 116.5 becomes 116500000.
        return (int) (v * MAGNIFY);
    }

    /**
     * Closed integer interval [leftOrDown, leftOrDown + edgeLength - 1], used as the key for a
     * column (x) or for a cell within it (y).
     */
    class ParallelBorder {
        int leftOrDown;
        int rightOrUp;

        public ParallelBorder(int leftOrDown, int rightOrUp) {
            this.leftOrDown = leftOrDown;
            this.rightOrUp = rightOrUp;
        }

        public ParallelBorder() {
        }

        public void setRightOrUp(int edgeLength) {
            rightOrUp = leftOrDown + edgeLength - 1;
        }

        @Override
        public int hashCode() {
            return 17 + 31 * leftOrDown + rightOrUp;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof PlaneIndex.ParallelBorder))
                return false;

            ParallelBorder border = (ParallelBorder) obj;

            return leftOrDown == border.leftOrDown && rightOrUp == border.rightOrUp;
        }
    }

    class PlaneColumn<M> {
        Map<ParallelBorder, M> grids = new HashMap<>();

        public Map<ParallelBorder, M> getGrids() {
            return grids;
        }
    }

    public Map<ParallelBorder, PlaneColumn<T>> getIndexs() {
        return indexs;
    }
}
