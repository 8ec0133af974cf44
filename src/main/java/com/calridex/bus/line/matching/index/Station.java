/*
 * An immutable record of one stop on one direction of a line. PlaneIndexManager stores it in grid
 * cells. Its order comes from the BusStation index at construction time, and BusLineUnit filters
 * stations by their line id.
 */
package com.calridex.bus.line.matching.index;

import com.calridex.route.tool.route.BusStation;

public class Station {
    private final String lineId;
    private final int dir;
    private final int order;
    //station 分上下行 有序
    private final BusStation busStation;

    public Station(String lineId, int dir, BusStation busStation) {
        this.lineId = lineId;
        this.dir = dir;
        this.busStation = busStation;
        this.order = busStation.getIndex();
    }

    public String getLineId() {
        return lineId;
    }

    public int getDir() {
        return dir;
    }

    public int getOrder() {
        return order;
    }

    public BusStation getBusStation() {
        return busStation;
    }
}
