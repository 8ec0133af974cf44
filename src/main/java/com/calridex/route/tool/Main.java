/*
 * Runs the route tool: parses the arguments, calls refreshOutDir, then parses the JSON file
 * between two log banners.
 */
package com.calridex.route.tool;

import com.calridex.route.tool.log.MyLogManager;
import com.calridex.route.tool.route.RoutesManager;

import java.io.IOException;

public class Main {
    public static void main(String[] args) throws IOException {
        // Must run first, since it fills the static JSON_FILE and outDir read below, and it exits
        // the process when j is missing.
        Configuration.parseArgs(args);

        RoutesManager routesManager = new RoutesManager(Configuration.JSON_FILE, Configuration.outDir);
        routesManager.refreshOutDir();

        MyLogManager.traceLogger.trace("========================================");
        MyLogManager.traceLogger.trace("===========" + Configuration.JSON_FILE.getAbsolutePath() + "=======");

        routesManager.parseJsonFile();

        MyLogManager.traceLogger.error("===========" + Configuration.JSON_FILE.getAbsolutePath() + "=======");
        MyLogManager.traceLogger.error("========================================");


    }
}
