/*
 * Scores every bus line touched by one bus's matched GPS trace and ranks them. The constructor
 * copies the bus id, raw GPS records and per-point matching units from an ABus, then runs
 * calculate, selectPossible and recordRoutesRate in that order, each reading what the step before
 * stored. calculate builds one CoverRoute per line id from point counts, segment serials and
 * stations, has each compute its rates, and sorts the results three ways. selectPossible filters
 * the matching-rate ranking, and recordRoutesRate writes that ranking as one text line. The static
 * simpleRate scores a single route against another unit list without service-time checks.
 */
package com.calridex.bus.line.matching.rate.routes.rate;

import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.index.BusLineUnit;
import com.calridex.bus.line.matching.index.Station;
import com.calridex.bus.line.matching.util.constans.Constant;
import com.calridex.data.RawBusData;
import com.calridex.plane.data.RouteSegment;
import com.calridex.route.tool.route.Route;
import com.calridex.route.tool.route.RoutesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

public class CRRates {

    /**
     * Fetched once per instance; every line id seen in the units must resolve here, since
     * calculate calls get() on the returned Optional and that throws NoSuchElementException when
     * it is empty.
     */
    private final RoutesManager routesManager = ABus.getRoutesManager();

    private List<BusLineUnit> busLineUnitList;
    private String busId;
    private List<RawBusData> busDataList;
    /**
     * These three lists hold the same CoverRoute objects as coverRouteRate, each sorted in
     * descending order by a different comparator.
     */
    private List<CoverRoute> matchingRate;
    private List<CoverRoute> pointPercentRate;
    private List<CoverRoute> coverRate;
    private HashMap<String, CoverRoute> coverRouteRate;

    private List<CoverRoute> possible, possibleSchedule;


    private StringBuilder rateInfo;

    public CRRates(ABus aBus) {
        this.busId = aBus.getBusId();
        this.busDataList = aBus.getBusDataList();
        this.busLineUnitList = aBus.getBusLineUnitList();
        // All results are computed here, so every getter returns filled values as soon as the
        // constructor returns.
        work();
    }

    private void work() {
        calculate();
        selectPossible();
        recordRoutesRate();
    }

    private void calculate() {
        HashMap<String, CoverRoute> tempResults = new HashMap<>();
        int validPoint = 0;
        // Starts at 1, skipping the first unit; unit j is paired with busDataList entry j, so
        // busDataList must be at least as long as busLineUnitList.
        for (int j = 1; j < busLineUnitList.size(); j++) {
            BusLineUnit busLineUnit = busLineUnitList.get(j);
            // keep only the HH:mm part of the device time
            String[] temp = busDataList.get(j).deviceTimeStr.split("\\s", 2)[1].split(":");
            // For a device time whose part after the first whitespace is "08:15:30", this gives
            // "08:15", the zero-padded form CoverRoute compares as text; a time with no whitespace
            // throws ArrayIndexOutOfBoundsException.
            String rawTime = temp[0] + ":" + temp[1];
            // Counted for every unit visited, so after the loop it equals the list size minus one
            // and becomes the denominator of each line's point percent.
            validPoint++;
            // A point can match several segments of the same line; this set lets it add at most
            // one to that line's on-route count, while every matched segment serial is still
            // recorded.
            HashSet<String> repeatAdd = new HashSet<>();
            for (int m = 0; m < busLineUnit.routeSegments.size(); m++) {
                RouteSegment routeSegment = busLineUnit.routeSegments.get(m);
                CoverRoute coverRoute;
                // A CoverRoute is created on first sight of a line even when the point is outside
                // its service time, so such lines still appear in the results with zero counts.
                if (tempResults.containsKey(routeSegment.lineId)) {
                    coverRoute = tempResults.get(routeSegment.lineId);
                } else {
                    Route route = routesManager.getRoute(routeSegment.lineId).get();
                    coverRoute = new CoverRoute(route);
                    coverRoute.setBusId(busId);
                    tempResults.put(routeSegment.lineId, coverRoute);
                }
                // Passing false makes CoverRoute test the widened service windows.
                if (coverRoute.isInServiceTime(rawTime, false)) {
                    if (!repeatAdd.contains(routeSegment.lineId)) {
                        coverRoute.calculator.addCount();
                        repeatAdd.add(routeSegment.lineId);
                    }
                    coverRoute.calculator.addSegSerial(routeSegment.dir, routeSegment.segmentSerial);
                }
            }

            // Stations only add to the line's station sets; they never add to its on-route count.
            for (int m = 0; m < busLineUnit.getStations().size(); m++) {
                Station station = busLineUnit.getStations().get(m);
                CoverRoute coverRoute;
                if (tempResults.containsKey(station.getLineId())) {
                    coverRoute = tempResults.get(station.getLineId());
                } else {
                    Route route = routesManager.getRoute(station.getLineId()).get();
                    coverRoute = new CoverRoute(route);
                    coverRoute.setBusId(busId);
                    tempResults.put(station.getLineId(), coverRoute);
                }
                if (coverRoute.isInServiceTime(rawTime, false)) {
                    coverRoute.calculator.addDirStation(station.getDir(), station.getOrder());
                }
            }
        }

        // Every line gets the same total, so point percents are comparable across lines; rates
        // must be computed before the sorts below, since the comparators read them.
        for (CoverRoute coverRoute : tempResults.values()) {
            coverRoute.calculator.setBusTotalGps(validPoint);
            coverRoute.calRates();
        }

        coverRouteRate = tempResults;

        matchingRate = new ArrayList<>(tempResults.values());
        Collections.sort(matchingRate, CoverRoute.matchingRateComparator);

        pointPercentRate = new ArrayList<>(tempResults.values());
        Collections.sort(pointPercentRate, CoverRoute.pointPercentComparator);

        coverRate = new ArrayList<>(tempResults.values());
        Collections.sort(coverRate, CoverRoute.coverRateAndPointPercentComparator);
    }

    /**
     * Walks the matching-rate ranking, so both lists keep descending matching-rate order; a line
     * enters at most one of them because their point-percent tests are opposite.
     */
    private void selectPossible() {
        possible = new ArrayList<>();
        possibleSchedule = new ArrayList<>();
        for (CoverRoute m : matchingRate) {
            if (m.isPossible()) {
                possible.add(m);
            }
            if (m.isPossibleSchedule()) {
                possibleSchedule.add(m);
            }
        }
    }

    private void recordRoutesRate() {
        rateInfo = new StringBuilder();
        // Produces "busId,lineId|matching|point|cover," with one group per line in matching-rate
        // order and a trailing comma, each number passed through Constant.format4.
        rateInfo.append(busId).append(",");
        for (CoverRoute m : matchingRate) {
            rateInfo.append(m.getRoute().getLineId()).append("|")
                    .append(Constant.format4(m.getMatchingRate())).append("|")
                    .append(Constant.format4(m.getPointPercent())).append("|")
                    .append(Constant.format4(m.getCoverRouteRate())).append(",");
        }
    }

    /**
     * Only segments of the target line count and service time is not checked; no stations are
     * added and no bus id is set, so the result's coverage rests on segment serials alone.
     */
    public static CoverRoute simpleRate(Route target, List<BusLineUnit> anotherRouteUnits) {
        CoverRoute coverRoute = new CoverRoute(target);
        String lineId = target.getLineId();

        for (int j = 1; j < anotherRouteUnits.size(); j++) {
            BusLineUnit busLineUnit = anotherRouteUnits.get(j);
            HashSet<String> repeatAdd = new HashSet<>();
            for (int m = 0; m < busLineUnit.routeSegments.size(); m++) {
                RouteSegment routeSegment = busLineUnit.routeSegments.get(m);
                // check target routes
                if (routeSegment.lineId.equals(lineId)) {
                    if (!repeatAdd.contains(lineId)) {
                        coverRoute.calculator.addCount();
                        repeatAdd.add(lineId);
                    }
                    coverRoute.calculator.addSegSerial(routeSegment.dir, routeSegment.segmentSerial);
                }
            }
        }
        // Index 0 is skipped, as in calculate, so the total is size-1. With 11 units and 10 hits,
        // pointPercent is 10/10.
        coverRoute.calculator.setBusTotalGps(anotherRouteUnits.size() - 1);
        coverRoute.calRates();
        return coverRoute;
    }

    public Optional<CoverRoute> getCoverRoute(String lineId) {
        // Empty for a line id that no unit after the first matched.
        return Optional.ofNullable(coverRouteRate.get(lineId));
    }

    public List<CoverRoute> getMatchingRate() {
        return matchingRate;
    }

    public List<CoverRoute> getPointPercentRate() {
        return pointPercentRate;
    }

    public List<CoverRoute> getCoverRate() {
        return coverRate;
    }

    public HashMap<String, CoverRoute> getCoverRateMap() {
        return coverRouteRate;
    }

    public List<CoverRoute> getPossible() {
        return possible;
    }

    public List<CoverRoute> getPossibleSchedule() {
        return possibleSchedule;
    }

    public StringBuilder getRateInfo() {
        return rateInfo;
    }
}
