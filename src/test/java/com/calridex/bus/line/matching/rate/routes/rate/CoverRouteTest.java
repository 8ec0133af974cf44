/*
 * Builds single-line CoverRoute objects from inline JSON for a 1 km east-west line between
 * stations A and B. It checks how their service hours classify clock times, and how the line
 * itself is classed: a day line, a night line that crosses midnight, a loop with a first direction
 * only, and a morning-only line.
 */
package com.calridex.bus.line.matching.rate.routes.rate;

import com.calridex.route.tool.route.Route;
import com.google.gson.Gson;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * isInServiceTime(time, true) tests the service hours, isInServiceTime(time, false) the widened
 * window that CRRates counts points in.
 */
class CoverRouteTest {
    /**
     * WEST is EAST's two points in reverse order, and BACK lists the stations from B to A, each
     * direction numbering them from 1.
     */
    private static final String EAST = "[{\"lon\":112.60,\"lat\":26.9},{\"lon\":112.61,\"lat\":26.9}]";
    private static final String WEST = "[{\"lon\":112.61,\"lat\":26.9},{\"lon\":112.60,\"lat\":26.9}]";
    private static final String STATIONS = "[{\"index\":1,\"name\":\"A\",\"lon\":112.60,\"lat\":26.9},"
            + "{\"index\":2,\"name\":\"B\",\"lon\":112.61,\"lat\":26.9}]";
    private static final String BACK = "[{\"index\":1,\"name\":\"B\",\"lon\":112.61,\"lat\":26.9},"
            + "{\"index\":2,\"name\":\"A\",\"lon\":112.60,\"lat\":26.9}]";

    /**
     * With loop set, start2, end2, routes2 and stations2 are left out, so the route has a first
     * direction only; otherwise both directions share the same hours.
     */
    private static CoverRoute line(String start, String end, boolean loop) {
        String json = "{\"number\":\"1\",\"name\":\"1\",\"start1\":\"" + start + "\",\"end1\":\"" + end + "\",\"routes1\":" + EAST + ",\"stations1\":" + STATIONS
                + (loop ? "" : ",\"start2\":\"" + start + "\",\"end2\":\"" + end + "\",\"routes2\":" + WEST + ",\"stations2\":" + BACK) + "}";
        Route route = new Gson().fromJson(json, Route.class);
        route.construct(1);
        return new CoverRoute(route);
    }

    @Test
    void dayLine() {
        CoverRoute day = line("06:00", "22:00", false);
        assertFalse(day.isInServiceTime("05:30", true));
        assertTrue(day.isInServiceTime("12:00", true));
        assertFalse(day.isInServiceTime("22:30", true));

        // The widened window admits 05:30 and 23:30, each half an hour outside 06:00 to 22:00, but
        // not 02:00.
        assertTrue(day.isInServiceTime("05:30", false));
        assertTrue(day.isInServiceTime("17:00", false));
        assertTrue(day.isInServiceTime("23:30", false));
        assertFalse(day.isInServiceTime("02:00", false));
        assertFalse(day.isSpecialServiceTime());
    }

    @Test
    void nightLineRunsAcrossMidnight() {
        // An end time earlier than the start time makes the hours wrap past midnight, so 03:00
        // counts but noon does not.
        CoverRoute night = line("22:00", "05:00", false);
        assertTrue(night.isInServiceTime("23:00", true));
        assertTrue(night.isInServiceTime("03:00", true));
        assertFalse(night.isInServiceTime("12:00", true));
        assertFalse(night.isDay());
        assertTrue(night.isSpecialServiceTime());
    }

    @Test
    void loopLineHasOneDirection() {
        CoverRoute loop = line("06:00", "20:00", true);
        assertTrue(loop.isCycle());
        assertTrue(loop.isInServiceTime("12:00", true));
        assertFalse(loop.isInServiceTime("21:00", true));
    }

    @Test
    void morningLineRunsHalfADay() {
        // Three hours of service count as half a day; sixteen hours do not.
        assertTrue(line("06:00", "09:00", false).isHalfDay());
        assertFalse(line("06:00", "22:00", false).isHalfDay());
    }
}
