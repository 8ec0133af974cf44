/*
 * Holds one Log4j Logger per named log channel, each fetched once from Log4JManager when the class
 * loads, and hands them out through static getters. The class is package-private, so only code in
 * this package, such as Recorder, can reach them. Four loggers are public fields as well as having
 * getters. The rest are private and can be reached only through their getters.
 */
package com.calridex.bus.line.matching.log;

import com.github.lorvenex.common.log4j.Log4JManager;

import org.apache.logging.log4j.Logger;

/**
 * 一个用于log系列日志的类
 *
 *
 */
class Logs {
    /**
     * Any class in the package can reassign these public fields, and that changes what the
     * matching getter returns, since each getter reads the field on every call.
     */
    public static Logger errorLogger = Log4JManager.getLogger("error");
    public static Logger traceLogger = Log4JManager.getLogger("trace");
    public static Logger routeLogger = Log4JManager.getLogger("route");
    public static Logger debugLogger = Log4JManager.getLogger("debug");
    /**
     * Private loggers have no setter, so every call to their getter returns the instance fixed at
     * class load.
     */
    private static Logger recordLogger = Log4JManager.getLogger("record");
    private static Logger busLineAllLogger = Log4JManager.getLogger("busLineAll");
    private static Logger matchingRateLogger = Log4JManager.getLogger("matchingRate");
    private static Logger busOneRouteLogger = Log4JManager.getLogger("busLineOnly");
    private static Logger algEvaluationLogger = Log4JManager.getLogger("algEvaluation");
    private static Logger schedule4algLogger = Log4JManager.getLogger("schedule4alg");
    private static Logger idMapLogger = Log4JManager.getLogger("idMap");
    private static Logger errorRawLineIdLogger = Log4JManager.getLogger("errorRawLineId");
    private static Logger scheduleBusInfoLogger = Log4JManager.getLogger("scheduleBusInfo");
    private static Logger errorRawIdBusLogger = Log4JManager.getLogger("errorRawIdBus");
    private static Logger notOperatingLogger = Log4JManager.getLogger("notOperating");

    public static Logger getNotOperatingLogger() {
        return notOperatingLogger;
    }

    public static Logger getAlgEvaluationLogger() {
        return algEvaluationLogger;
    }

    public static Logger getErrorRawIdBusLogger() {
        return errorRawIdBusLogger;
    }

    public static Logger getScheduleBusInfoLogger() {
        return scheduleBusInfoLogger;
    }

    public static Logger getBusLineAllLogger() {
        return busLineAllLogger;
    }

    public static Logger getRecordLogger() {
        return recordLogger;
    }

    public static Logger getErrorLogger() {
        return errorLogger;
    }

    public static Logger getTraceLogger() {
        return traceLogger;
    }

    public static Logger getDebugLogger() {
        return debugLogger;
    }

    public static Logger getMatchingRateLogger() {
        return matchingRateLogger;
    }

    public static Logger getBusOneRouteLogger() {
        return busOneRouteLogger;
    }

    public static Logger getSchedule4algLogger() {
        return schedule4algLogger;
    }

    public static Logger getErrorRawLineIdLogger() {
        return errorRawLineIdLogger;
    }

    public static Logger getIdMapLogger() {
        return idMapLogger;
    }
}
