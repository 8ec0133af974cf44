/*
 * Builds single-line JSON routes, parses them with RoutesManager and checks the derived station
 * mileages, the next station for a mileage, the distances to neighbouring stations and the service
 * window. route gives one direction only, routes1 and stations1, so every check reads index 0 of
 * the route's arrays.
 */
package com.calridex.route.tool.route;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RoutesManagerTest {
    @TempDir
    Path dir;

    // an eastward road of about 3 km, a vertex every 0.003 degree; stations 0.006 degree apart
    private static String route(String number, boolean duplicateVertex, double... stationLons) {
        StringBuilder polyline = new StringBuilder();
        for (int j = 0; j <= 10; j++) {
            // Eleven vertices from longitude 112.600 to 112.630 at latitude 26.9.
            String vertex = String.format("{\"lon\":%.3f,\"lat\":26.9}", 112.6 + 0.003 * j);
            polyline.append(j == 0 ? "" : ",").append(vertex);
            // With duplicateVertex the sixth vertex is written twice, giving twelve vertices.
            if (duplicateVertex && j == 5) {
                polyline.append(",").append(vertex);
            }
        }
        StringBuilder stations = new StringBuilder();
        for (int j = 0; j < stationLons.length; j++) {
            stations.append(j == 0 ? "" : ",").append(String.format(
                    "{\"index\":%d,\"name\":\"S%d\",\"lon\":%.3f,\"lat\":26.9001}", j + 1, j + 1, stationLons[j]));
        }
        // start1 and end1 set the service window that inServiceTime checks.
        return "{\"number\":\"" + number + "\",\"name\":\"" + number + "\",\"start1\":\"06:00\",\"end1\":\"22:00\","
                + "\"routes1\":[" + polyline + "],\"stations1\":[" + stations + "]}";
    }

    private static List<Double> mileages(Route route) {
        List<Double> mileages = new ArrayList<>();
        route.getStations()[0].forEach(station -> mileages.add(station.getMileage()));
        return mileages;
    }

    @Test
    void stationMileagesAreCorrectedToIncrease() throws Exception {
        Path json = Files.write(dir.resolve("routes.json"), List.of(
                route("1", true, 112.600, 112.606, 112.612, 112.618, 112.624),
                // the third station stands between the first two
                route("2", false, 112.600, 112.612, 112.606, 112.618, 112.624)));
        RoutesManager manager = new RoutesManager(json.toFile(), dir.resolve("out").toString());
        manager.parseJsonFile();

        Route good = manager.getRoute("1").get();
        // the repeated vertex is dropped: 10 segments
        assertEquals(11, good.getRoutes()[0].size());
        // Stations 0.006 degree apart at latitude 26.9 are about 595.7 apart, so each mileage adds
        // that step: 595.7, 1191.3, 1787.0, 2382.6, within 0.1.
        List<Double> expected = List.of(0.0, 595.7, 1191.3, 1787.0, 2382.6);
        List<Double> actual = mileages(good);
        for (int j = 0; j < expected.size(); j++) {
            assertEquals(expected.get(j), actual.get(j), 0.1);
        }

        // the station out of order takes the mileage of the one before it, and the route is failed
        List<Double> corrected = mileages(manager.getRoute("2").get());
        // In route 2 the third station, at 112.606, lies before the second at 112.612, so it takes
        // the second's mileage of about 1191.3 while the fourth keeps about 1787.0.
        assertEquals(corrected.get(1), corrected.get(2));
        assertEquals(actual.get(2), corrected.get(1), 0.1);
        assertEquals(actual.get(3), corrected.get(3), 0.1);
        assertEquals(Set.of("2"), manager.getFailedRoutes());
    }

    @Test
    void nextStationAndDistancesFollowTheMileage() throws Exception {
        Path json = Files.write(dir.resolve("routes.json"), List.of(route("1", false, 112.600, 112.606, 112.612)));
        RoutesManager manager = new RoutesManager(json.toFile(), dir.resolve("out").toString());
        manager.parseJsonFile();
        Route route = manager.getRoute("1").get();
        // Mileage of station 2, about 595.7 as in the first test.
        double second = route.getStationMileage()[0].get(1);

        // Station numbers are the 1-based index: at 300 station 2 is next, a bus exactly at
        // station 2 still has it next, one unit past it has 3, and past the last station the
        // result is -1.
        assertEquals(1, route.getNextStationNum(0, 0));
        assertEquals(2, route.getNextStationNum(0, 300));
        assertEquals(2, route.getNextStationNum(0, second));
        assertEquals(3, route.getNextStationNum(0, second + 1));
        assertEquals(-1, route.getNextStationNum(0, 5000));

        // previousDistance is the mileage minus station 1's 0 and nextDistance is station 2's
        // mileage minus it; with no next station (-1) the distance is 0.
        assertEquals(300, route.previousDistance(0, 2, 300), 1e-9);
        assertEquals(second - 300, route.nextDistance(0, 2, 300), 1e-9);
        assertEquals(0, route.previousDistance(0, -1, 5000));
    }

    @Test
    void serviceTimeOfABuiltRoute() throws Exception {
        // first bus at 6:00, written with one hour digit
        Path json = Files.write(dir.resolve("routes.json"), List.of(route("1", false, 112.600, 112.606).replace("06:00", "6:00")));
        RoutesManager manager = new RoutesManager(json.toFile(), dir.resolve("out").toString());
        manager.parseJsonFile();
        Route route = manager.getRoute("1").get();

        assertTrue(route.inServiceTime("10:00"));
        assertFalse(route.inServiceTime("05:30"));
        assertFalse(route.inServiceTime("22:30"));
    }
}
