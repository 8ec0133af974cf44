package cn.net.lanvador.alg.wencan.geometry;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SegmentTest {
    // about 993 m eastwards
    private final Segment segment = new Segment(new GPSPoint(112.60, 26.90), new GPSPoint(112.61, 26.90));

    @Test
    void distancesAndProjections() {
        // 0.001 degree of latitude is about 111 m
        assertEquals(111.3, new GPSPoint(112.6, 26.900).GPSDistance(new GPSPoint(112.6, 26.901)), 0.1);

        // Halfway along in longitude and 0.001° north, so its projection falls inside the segment.
        GPSPoint beside = new GPSPoint(112.605, 26.901);
        assertTrue(segment.shadowOnSegment(beside));
        // the angle is taken in degrees, so the perpendicular comes out a little short of 111 m
        assertEquals(100, segment.nearestDistance(beside), 1);
        // Measured from the start, this is about half of the 993 m segment.
        assertEquals(497, segment.pointShadowLength(beside), 5);

        // behind the start: the start is nearest and the projection is negative
        GPSPoint behind = new GPSPoint(112.599, 26.90);
        assertFalse(segment.shadowOnSegment(behind));
        // At latitude 26.9, 0.001° of longitude is about 99.3 m.
        assertEquals(99.3, segment.nearestDistance(behind), 0.5);
        // The length is signed along the segment's direction, so a point behind the start gives a
        // negative value.
        assertEquals(-99.3, segment.pointShadowLength(behind), 0.5);
        assertEquals(-99.3, segment.pointShadowForceOnSegLen(behind), 0.5);
        // more than ten segment lengths away the forced projection is dropped
        assertEquals(0, segment.pointShadowForceOnSegLen(new GPSPoint(112.75, 26.90)));
    }
}
