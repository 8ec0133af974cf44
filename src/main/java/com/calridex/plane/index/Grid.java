/*
 * Cell corner in the magnified integer coordinate space, used as a result key by the plane index.
 */
package com.calridex.plane.index;

public class Grid {
    int x;
    int y;
    /**
     * Not part of hashCode or equals, so grids that differ only in deep compare equal.
     */
    int deep;

    public Grid(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Grid(int x, int y, int deep) {
        this(x, y);
        this.deep = deep;
    }

    @Override
    public int hashCode() {
        return 17 + 31 * x + y;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Grid))
            return false;

        Grid grid = (Grid) obj;

        return x == grid.x && y == grid.y;
    }
}
