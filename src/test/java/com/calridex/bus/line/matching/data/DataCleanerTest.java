/*
 * Feeds DataCleaner hand-made traces of one bus moving east along a single latitude, then checks
 * which points survive. The surviving points are identified by their seconds after the first
 * point's device time.
 */
package com.calridex.bus.line.matching.data;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;
import com.calridex.data.RawBusData;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DataCleanerTest {
    private final List<RawBusData> trace = new ArrayList<>();

    // a point `metres` east of the start, `seconds` after 07:00, received `late` seconds later
    private void add(double lon, int metres, int seconds, int late) {
        // Times are minutes and seconds past 07:00, so seconds must stay below 3600 because the
        // hour is fixed; for example, 100 seconds gives 07:01:40.
        String device = String.format("2026-11-02 07:%02d:%02d", seconds / 60, seconds % 60);
        String receive = String.format("2026-11-02 07:%02d:%02d", (seconds + late) / 60, (seconds + late) % 60);
        // One degree of longitude is about 99300 m at this latitude, so 300 m adds roughly 0.003
        // degrees.
        trace.add(new RawBusData("B1", "101", new GPSPoint(lon + metres / 99300.0, 26.9), device, receive));
    }

    private List<Integer> keptSeconds() {
        List<Integer> kept = new ArrayList<>();
        // Offsets count from the first added point even though that point is dropped, so 20 means
        // 20 s after it.
        long start = trace.get(0).deviceTime;
        DataCleaner.cleanRawData(trace).forEach(data -> kept.add((int) ((data.deviceTime - start) / 1000)));
        return kept;
    }

    @Test
    void dropsPointsOutsideChinaOutOfOrderOrReceivedLate() {
        add(112.6, 0, 0, 2);
        add(112.6, 100, 20, 2);
        add(0, 200, 40, 2);         // outside China
        add(112.6, 300, 60, 2);
        add(112.6, 150, 30, 2);     // older than the point before
        add(112.6, 400, 80, 2);
        add(112.6, 500, 100, 360);  // received six minutes late
        add(112.6, 600, 120, 2);
        add(112.6, 700, 140, 2);
        // the first and the last point are not kept either
        assertEquals(List.of(20, 60, 80, 120), keptSeconds());
    }

    @Test
    void dropsThePointsOfAStop() {
        add(112.6, 0, 0, 2);
        add(112.6, 100, 20, 2);
        add(112.6, 200, 40, 2);
        // Eleven points, from 100 s to 700 s one minute apart, all at the same spot already
        // reached at 40 s.
        for (int seconds = 100; seconds <= 700; seconds += 60) {
            add(112.6, 200, seconds, 2);
        }
        add(112.6, 400, 760, 2);
        add(112.6, 500, 780, 2);
        add(112.6, 600, 800, 2);
        // The point at 40 s stays as the arrival at the stop, while the waiting points and the
        // final point at 800 s are dropped.
        assertEquals(List.of(20, 40, 760, 780), keptSeconds());
    }
}
