/*
 * Wraps one Route for one bus, holding that pair's rates and the route's daily service windows.
 * The constructor reads the route's hours into plain and widened "HH:mm" windows per direction,
 * which isInServiceTime uses to decide whether a GPS time counts for the line. The package-visible
 * Calculator is filled by CRRates and run by calRates, which copies its results into the fields
 * the comparators, the possibility tests and the getters read. Equality and hashing use the bus id
 * together with the line id.
 */
package com.calridex.bus.line.matching.rate.routes.rate;

import com.calridex.bus.line.matching.Configuration;
import com.calridex.route.tool.route.Route;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;

public class CoverRoute {
    private String busId;
    private String lineId;
    private Route route;
    /**
     * Package-visible so CRRates can feed counts directly; each CoverRoute owns its own
     * Calculator.
     */
    Calculator calculator;
    private double matchingRate = -1.0;
    private double coverRouteRate = -1.0;
    private double pointPercent = -1.0;
    /**
     * Row is the direction, column 0 the start and 1 the end; row 1 stays null unless the route
     * has two directions, and isInServiceTime reads it only when the route is not a cycle.
     */
    private String[][] startEndTime = new String[2][2];
    private String[][] extendedStartEndTime = new String[2][2];
    private Boolean isDay = true;
    private Boolean amToam = false;

    public CoverRoute(Route route) {
        this.route = route;
        lineId = route.getLineId();
        resetServiceTime();
        calculator = new Calculator(this);
    }

    public void calRates() {
        calculator.cal();
        matchingRate = calculator.matchingRate;
        coverRouteRate = calculator.coverRouteRate;
        pointPercent = calculator.pointPercent;
    }

    @Override
    public int hashCode() {
        int result = 31;
        // The bus id must be set before hashing or equality checks, since both call methods on it
        // directly.
        result += result * 17 + busId.hashCode();
        result += result * 17 + route.getLineId().hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CoverRoute) {
            CoverRoute temp = (CoverRoute) obj;
            return temp.busId.equals(busId) && temp.route.getLineId().equals(route.getLineId());
        }
        return false;
    }

    /**
     * Both tests need coverage at or above Configuration.possibleCoverRate and split on
     * Configuration.pointPer, so a route satisfies at most one of them.
     */
    public boolean isPossible() {
        return coverRouteRate >= Configuration.possibleCoverRate && pointPercent >= Configuration.pointPer;
    }

    public boolean isPossibleSchedule() {
        return coverRouteRate >= Configuration.possibleCoverRate && pointPercent < Configuration.pointPer;
    }

    /**
     * All three comparators order from highest to lowest; they read fields set by calRates, so
     * lists must be sorted only after it runs.
     */
    public static Comparator<CoverRoute> coverRateAndPointPercentComparator = (o1, o2) -> {
        if (o1.coverRouteRate > o2.coverRouteRate)
            return -1;
        else if (o1.coverRouteRate < o2.coverRouteRate)
            return 1;
        else if (o1.pointPercent > o2.pointPercent) {
            return -1;
        } else if (o1.pointPercent < o2.pointPercent) {
            return 1;
        }
        return 0;
    };

    public static Comparator<CoverRoute> matchingRateComparator = (o1, o2) -> {
        if (o1.matchingRate > o2.matchingRate)
            return -1;
        else if (o1.matchingRate < o2.matchingRate)
            return 1;
        return 0;
    };

    public static Comparator<CoverRoute> pointPercentComparator = (o1, o2) -> {
        if (o1.pointPercent > o2.pointPercent) {
            return -1;
        } else if (o1.pointPercent < o2.pointPercent) {
            return 1;
        }
        return 0;
    };

    private void resetServiceTime() {
        isDay = route.getIsDay();
        amToam = route.getAmToam();
        startEndTime[0][0] = formatServiceTime(route.getStart1());
        startEndTime[0][1] = formatServiceTime(route.getEnd1());
        // An end of "00:00", or any end on an amToam route, becomes "23:59", keeping the end after
        // the start in text comparison.
        if (startEndTime[0][1].equals("00:00") || amToam) {
            startEndTime[0][1] = "23:59";
        }

        if (route.getDirNum() == 2) {
            startEndTime[1][0] = formatServiceTime(route.getStart2());
            startEndTime[1][1] = formatServiceTime(route.getEnd2());
            if (startEndTime[1][1].equals("00:00") || amToam) {
                startEndTime[1][1] = "23:59";
            }
        }

        // widen each direction's service window, clamped to the bounds of the day
        for (int dir = 0; dir < route.getDirNum(); dir++) {
            long startTemp = getServiceTime(startEndTime[dir][0]);
            long endTemp = getServiceTime(startEndTime[dir][1]);
            // The window is widened by 7,200,000 ms, two hours, on each side and then clamped:
            // "06:30" to "22:30" becomes "04:30" to "23:59", and a start of "01:00" becomes
            // "00:00".
            startTemp = startTemp - oneHour;
            endTemp = endTemp + oneHour;
            if (endTemp > endOfDay) {
                endTemp = endOfDay;
            }
            if (startTemp < startOfDay) {
                startTemp = startOfDay;
            }
            extendedStartEndTime[dir][0] = getServiceTimeStr(startTemp);
            extendedStartEndTime[dir][1] = getServiceTimeStr(endTemp);
        }
    }

    private boolean isInServiceTime(String rawTime, String startTime, String endTime) {
        // Plain text comparison works because both sides are zero-padded "HH:mm"; both bounds are
        // strict, so a time equal to a start or end is outside.
        int start = rawTime.compareTo(startTime);
        int end = rawTime.compareTo(endTime);
        boolean inServiceTime = true;
        if (isDay && !amToam) {
            inServiceTime = start > 0 && end < 0;
        } else {
            // Night or amToam windows wrap past midnight: with "22:00" to "05:00", "23:10" and
            // "03:00" are in and "12:00" is out.
            inServiceTime = start > 0 || end < 0;
        }
        return inServiceTime;
    }

    public boolean isInServiceTime(String rawTime, boolean extended) {
        // true selects the unwidened windows and false the widened ones; on a two-direction route
        // the second direction's window is tried when the first misses.
        String[][] times = extended ? startEndTime : extendedStartEndTime;
        boolean tFlag = isInServiceTime(rawTime, times[0][0], times[0][1]);
        if (!isCycle() && !tFlag) {
            tFlag = isInServiceTime(rawTime, times[1][0], times[1][1]);
        }
        return tFlag;
    }

    /**
     * Instance initializers run in textual order before the constructor body, so resetServiceTime
     * can use them; dateFormat must stay above endOfDay and startOfDay, which parse with it.
     */
    final String format = "HH:mm";
    final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
    final long oneHour = 7200000L;
    final long endOfDay = getServiceTime("23:59");
    final long startOfDay = getServiceTime("00:00");
    final String noon = "12:00";

    private long getServiceTime(String time) {
        try {
            return dateFormat.parse(time).getTime();
        } catch (ParseException e) {
            // An unparseable time comes back as 0 ms instead of throwing.
            return 0;
        }
    }

    private String formatServiceTime(long time) {
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(time);
        return dateFormat.format(cl.getTime());
    }

    /**
     * Parsing and re-formatting normalises the text, so "8:5" becomes "08:05".
     */
    private String formatServiceTime(String time) {
        return formatServiceTime(getServiceTime(time));
    }

    private String getServiceTimeStr(long time) {
        Calendar cl = Calendar.getInstance();
        cl.setTimeInMillis(time);
        return dateFormat.format(cl.getTime());
    }

    public boolean isDay() {
        return isDay;
    }

    public boolean isCycle() {
        return route.getDirNum() == 1;
    }

    public boolean isSpecialServiceTime() {
        return isHalfDay() || !isDay();
    }

    /**
     * True for a day route whose widened first-direction window lies wholly before or wholly after
     * "12:00": "05:00" to "11:30" is a half day, "05:00" to "20:00" is not, and a bound equal to
     * "12:00" counts on neither side.
     */
    public boolean isHalfDay() {
        if (!isDay) {
            return false;
        }
        if (extendedStartEndTime[0][0].compareTo(noon) < 0 && extendedStartEndTime[0][1].compareTo(noon) < 0) {
            return true;
        } else if (extendedStartEndTime[0][0].compareTo(noon) > 0 && extendedStartEndTime[0][1].compareTo(noon) > 0) {
            return true;
        }
        return false;
    }

    public String getLineId() {
        return route.getLineId();
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public Route getRoute() {
        return route;
    }

    public double getMatchingRate() {
        return matchingRate;
    }

    public double getCoverRouteRate() {
        return coverRouteRate;
    }

    public double getPointPercent() {
        return pointPercent;
    }

    public String[][] getStartEndTime() {
        return startEndTime;
    }

}
