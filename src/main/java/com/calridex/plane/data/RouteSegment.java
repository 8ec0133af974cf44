/*
 * Identifies one numbered segment of a line in one direction, with value equality over all three
 * fields so it can key hash collections.
 */
package com.calridex.plane.data;

public class RouteSegment {
    public String lineId;
    public int dir;
    public int segmentSerial;

    @Override
    public int hashCode() {
        // lineId must be non-null here and in equals, since both call methods on it.
        int result = 17;
        result += 31 * lineId.hashCode();
        result += 31 * dir;
        result += segmentSerial;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RouteSegment))
            return false;

        RouteSegment segment = (RouteSegment) obj;

        return lineId.equals(segment.lineId) && dir == segment.dir
                && segmentSerial == segment.segmentSerial;
    }
}
