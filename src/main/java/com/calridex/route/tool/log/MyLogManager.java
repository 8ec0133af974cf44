/*
 * Holds named Log4j loggers, each fetched once when the class loads, exposing some as public
 * static fields and the rest through getters or record methods. Route errors go through
 * routeErrorRecord at error level or routeErrorTrace at trace level, all on the same routeError
 * logger.
 */
package com.calridex.route.tool.log;

import com.github.lorvenex.common.log4j.Log4JManager;

import org.apache.logging.log4j.Logger;

public class MyLogManager {
    public static Logger errorLogger = Log4JManager.getLogger("error");
    public static Logger traceLogger = Log4JManager.getLogger("trace");
    private static Logger routeErrorLogger = Log4JManager.getLogger("routeError");
    public static Logger routeMileageLogger = Log4JManager.getLogger("routeMileage");
    private static Logger updatedJsonLogger = Log4JManager.getLogger("updatedJson");
    private static Logger routeToBusLogger=Log4JManager.getLogger("routeToBus");

    public static Logger getUpdatedJsonLogger() {
        return updatedJsonLogger;
    }

    /**
     * Produces text such as "lineId:12 dir:0 stationOrder:3 msg"; the string is built before the
     * call even when error level is off.
     */
    public static void routeErrorRecord(String lineId, int dir, int stationOrder, String msg) {
        routeErrorLogger.error("lineId:" + lineId + " dir:" + dir + " stationOrder:" + stationOrder + " " + msg);
    }

    public static void routeErrorRecord(String msg) {
        routeErrorLogger.error(msg);
    }

    public static Logger getRouteToBusLogger() {
        return routeToBusLogger;
    }

    public static void routeErrorTrace(String msg){routeErrorLogger.trace(msg);}
}
