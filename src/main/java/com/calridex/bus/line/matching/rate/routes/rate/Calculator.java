/*
 * Accumulates, for one CoverRoute, how many GPS points landed on its line and which segment
 * serials and stations were reached in each direction, then turns these into rates. Callers feed
 * it through the add methods and setBusTotalGps, then call cal; the public rate fields stay at
 * -1.0 until then.
 */
package com.calridex.bus.line.matching.rate.routes.rate;

import com.calridex.bus.line.matching.log.Recorder;
import com.calridex.route.tool.route.Route;

import java.util.TreeSet;

class Calculator {
    public Calculator(CoverRoute coverRoute) {
        this.coverRoute = coverRoute;
        dirSegSerial[0] = new TreeSet<>();
        dirSegSerial[1] = new TreeSet<>();
        dirStation[0] = new TreeSet<>();
        dirStation[1] = new TreeSet<>();
    }

    public double matchingRate = -1.0;
    public double coverRouteRate = -1.0;
    public double pointPercent = -1.0;
    public double stationRate = -1.0;
    public double baseLineRate = -1.0;

    private CoverRoute coverRoute;

    private int onRouteGPS = 0;  // on route gps count
    private int busTotalGps = 0;
    /**
     * Index 0 and 1 are the two directions, so a dir outside 0..1 throws
     * ArrayIndexOutOfBoundsException; the TreeSets keep each serial once, so repeated hits on a
     * segment do not raise coverage.
     */
    private TreeSet<Integer>[] dirSegSerial = new TreeSet[2];
    private TreeSet<Integer>[] dirStation = new TreeSet[2];

    public void addSegSerial(int dir, int value) {
        dirSegSerial[dir].add(value);
    }

    public void addDirStation(int dir, int value) {
        dirStation[dir].add(value);
    }

    public void addCount() {
        onRouteGPS++;
    }

    public void setBusTotalGps(int busTotalGps) {
        this.busTotalGps = busTotalGps;
    }

    /**
     * Coverage is the better of the station and segment rates, and the matching rate scales it by
     * the share of points on the route; with station 0.8, segment 0.6 and points 0.9, coverage is
     * 0.8 and matching 0.72.
     */
    public void cal() {
        calStationRate();
        calBaseLineRate();
        calPointPercent();
        coverRouteRate = Math.max(baseLineRate, stationRate);
        matchingRate = coverRouteRate * pointPercent;
    }

    private void calStationRate() {
        Route route = coverRoute.getRoute();
        String busId = coverRoute.getBusId();
        int tStation = route.getStations()[0].size() + route.getStations()[1].size();
        // A route without stations has a station rate of 0, so coverage rests on its segments.
        if (tStation == 0) {
            Recorder.error("station number equals to 0 :" + route.getLineId() + " busId:" + busId);
        }
        int coverSt = dirStation[0].size() + dirStation[1].size();
        // With 30 stations over both directions and 24 reached, the rate is 0.8; a value over 1 is
        // only logged and kept.
        stationRate = tStation == 0 ? 0 : coverSt * 1.0 / tStation;
        if (stationRate > 1) {
            Recorder.error("station ration over 1: " + route.getLineId() + " busId:" + busId);
        }
    }

    private void calBaseLineRate() {
        Route route = coverRoute.getRoute();
        // The denominator adds both direction list sizes and subtracts the direction count; sizes
        // 11 and 11 on a two-direction route give 20, so 15 distinct serials give 0.75.
        baseLineRate =
                (dirSegSerial[0].size() + dirSegSerial[1].size()) * 1.0 /
                        (route.getRoutes()[0].size() + route.getRoutes()[1].size() - route.getDirNum());
    }

    private void calPointPercent() {
        // A total of 0 makes this NaN or infinite, since double division by zero does not throw.
        pointPercent = onRouteGPS * 1.0 / busTotalGps;
    }

}
