/*
 * Holds an ordered list of route segments and renders them as one comma-terminated text line.
 */
package com.calridex.plane.data;

import java.util.ArrayList;

public class BusLineUnit {
    public ArrayList<RouteSegment> routeSegments = new ArrayList<RouteSegment>();

    @Override
    public String toString() {
        // An empty list yields an empty string; one segment yields e.g. "A|0|3," with its trailing
        // comma.
        StringBuilder temp = new StringBuilder();
        for (RouteSegment routeSegment : routeSegments) {
            temp.append(routeSegment.lineId).append("|").append(routeSegment.dir).append("|").append(routeSegment.segmentSerial).append(",");
        }
        return temp.toString();
    }
}
