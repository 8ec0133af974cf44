/*
 * Loads bus routes from a file with one JSON route per line and keeps each parsed route in a list
 * and in lookup maps keyed by line id and line name, along with the ids of routes that failed to
 * construct. The constructors only set JVM-wide system properties for the work directory and the
 * log4j configuration file name, and refreshOutDir reloads logging so those properties apply.
 * parseJsonFile does the work: each line goes through parseJson, then per-station mileage rows are
 * logged and the longitude/latitude bounding box is computed over all points. Nothing is cleared
 * between calls, so parsing twice appends to the existing state.
 */
package com.calridex.route.tool.route;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.github.lorvenex.common.file.io.FileIOUtil;
import com.github.lorvenex.common.log4j.Log4JManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calridex.route.tool.log.MyLogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Optional;
import java.util.TreeSet;

/**
 * 类说明：用于获取线路的管理器，区别于只处理单条线路的Route类。该管理器用于读取jsonFile文件中的公交线路信息，<br>
 * 完成下面的操作：
 * <ol>
 * <li>读取所有线路，并将其离散为点
 * <li>记录所有线路的一些必要信息，例如线路名称，所有线路经过的点等
 * </ol>
 */
public class RoutesManager {
    ArrayList<Route> routes = new ArrayList<>();
    /**
     * A later route with the same id or name overwrites the earlier entry in these maps, while the
     * list keeps both.
     */
    HashMap<String, Route> lineIdToRoute = new HashMap<>();
    HashMap<String, Route> lineNameToRoute = new HashMap<>();
    HashMap<String, Integer> lineNameToSerial = new HashMap<>();
    HashMap<String, Integer> lineIdToSerial = new HashMap<>();
    /**
     * A TreeSet keeps failed ids sorted, and adding a null id throws; the caller then logs that as
     * a line error.
     */
    TreeSet<String> failedRoutes = new TreeSet<>();
    private File jsonFile;
    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * 使用jsonFile所在目录下的routeTool目录作为工作目录
     * @param jsonFile 线路Json文件
     */
    public RoutesManager(File jsonFile) {
        // Builds a path like "<parent>//routeTool//"; a plain file name has the current directory
        // as its parent.
        this(jsonFile, jsonFile.getAbsoluteFile().getParent() + "//routeTool//");
    }

    /**
     *
     * @param jsonFile 线路Json文件
     * @param workDir 设置该管理器的工作目录，从而将LOG包含到相应的输出目录内
     */
    public RoutesManager(File jsonFile, String workDir) {
        this.jsonFile = jsonFile;
        // These are global properties, so a second manager overwrites the work directory set by
        // the first.
        System.setProperty("routeToolWorkDir", workDir);
        System.setProperty("log4j.configurationFile", "routeTool.xml");
    }

    /**
     * 刷新管理器的日志输出目录，该函数必须在构造函数中的jsonFile和workDir初始化后使用才有效果
     */
    public void refreshOutDir(){
        // Only this reload picks up the properties set in the constructor, so logs go to the old
        // location until it is called.
        Log4JManager.resetConfig();
    }


    /**
     * The bounds start at the opposite extremes so the first point replaces all four; with no
     * points they stay at these values. -Double.MAX_VALUE is the most negative double, unlike
     * Double.MIN_VALUE.
     */
    public double min_lon = Double.MAX_VALUE;
    public double min_lat = Double.MAX_VALUE;
    public double max_lon = -Double.MAX_VALUE;
    public double max_lat = -Double.MAX_VALUE;
    /**
     * Reads the file one route per line. The serial counts lines from 1, so a route keeps its line
     * number even when it fails to construct. A line that can't be read is logged and skipped.
     * Mileage is written and bounds are computed only after every line is read.
     */
    public void parseJsonFile() {
        try (BufferedReader reader = FileIOUtil.getBufferedReader(jsonFile)) {
            // This local Gson hides the field, so every field is read during parsing, whether or
            // not it has @Expose.
            Gson gson = new GsonBuilder().create();

            //序号从1开始
            int serial = 0;
            String jsonLine ;
            while ((jsonLine = reader.readLine()) != null) {
                serial++;
                try {
                    parseJson(jsonLine, gson, serial);
                } catch (Exception e) {
                    MyLogManager.errorLogger.error(jsonFile.getAbsolutePath() + " line " + serial + ": " + e);
                }
            }
            writeRouteMileage();
            border();
        } catch (Exception e) {
            e.printStackTrace();
            MyLogManager.errorLogger.error(e.getMessage());
        }
    }

    /**
     * 解析每行的Json数据，并进行容错操作<br>
     * 对无法Construct的路线提供失败操作，增加失败路线的lineId到set中
     * @param jsonLine Json数据行
     * @param gson gson对象用于解析Json
     * @param serial lineId的行数序号
     * @return 路线是否构造成功
     * @throws IOException 文件读写异常
     */
    private boolean parseJson(String jsonLine, Gson gson, int serial) throws IOException {
        boolean flag = true;
        // For an empty line fromJson returns null, and the next line throws, which the caller logs
        // and skips.
        Route route = gson.fromJson(jsonLine, Route.class);
        // Because of short-circuiting, increased is checked only after construct succeeds.
        if (!route.construct(serial) || !route.increased) {
            MyLogManager.routeErrorRecord(jsonFile.getAbsolutePath() + "  failed to construct route:id:" + route.lineId
                    + ", lineName " + route.lineName);
            failedRoutes.add(route.lineId);
            flag = false;
        }
        // Failed routes are still stored and indexed, so lookups by id, name or serial find them
        // too.
        routes.add(route);
        lineIdToRoute.put(route.lineId, route);
        lineNameToRoute.put(route.lineName, route);
        lineNameToSerial.put(route.lineName, serial);
        lineIdToSerial.put(route.lineId, serial);
        return flag;
    }

    private void border(){
        for (Route r: routes){
            // Points of failed routes count toward the bounds as well.
            for (ArrayList<GPSPoint> gpsPoints: r.routes){
                for (GPSPoint p: gpsPoints){
                    if (p.lon > max_lon){
                        max_lon = p.lon;
                    }
                    if (p.lon < min_lon){
                        min_lon = p.lon;
                    }
                    if (p.lat > max_lat){
                        max_lat = p.lat;
                    }
                    if (p.lat < min_lat){
                        min_lat = p.lat;
                    }
                }
            }
        }
    }

    private void writeRouteMileage(){
        try {
            StringBuilder str = new StringBuilder();
            String separator = ",";
            for (Route route : routes){
                MyLogManager.getUpdatedJsonLogger().trace(gson.toJson(route));
                // Directions are indexed from 0, while station order is written from 1.
                for (int j = 0; j < route.dirNum; j++){
                    ArrayList<BusStation> stations = route.getStations()[j];
                    for(int i = 0; i < stations.size(); i++){
                        BusStation station = stations.get(i);
                        // The builder is reused, so it is cleared for each row.
                        str.setLength(0);
                        str.append(route.lineId).append(separator)
                                .append(route.lineName).append(separator)
                                .append(j).append(separator)
                                .append(i+1).append(separator)
                                .append(station.name).append(separator)
                                .append(String.format(Locale.ROOT, "%.2f", station.unrevisedMileage)).append(separator)
                                .append(String.format(Locale.ROOT, "%.2f", station.mileage)).append(separator)
                                .append(String.format(Locale.ROOT, "%.6f", station.lon)).append(separator)
                                .append(String.format(Locale.ROOT, "%.6f", station.lat));

                        MyLogManager.routeMileageLogger.trace(str.toString());
                    }
                }
            }
            MyLogManager.traceLogger.trace(jsonFile.getAbsoluteFile().toString() + " is done!");
        }catch (Exception e){
            // The exception is only printed, so parseJsonFile goes on to compute the bounds.
            e.printStackTrace();
        }
    }

    /**
     * An unknown id gives an empty Optional; by contrast, getRouteByName returns null.
     */
    public Optional<Route> getRoute(String lineId) {
        return Optional.ofNullable(lineIdToRoute.get(lineId));
    }

    /**
     * The live list is returned, so changes made by callers affect this manager.
     */
    public ArrayList<Route> getRoutes() {
        return routes;
    }

    /**
     * True only for ids whose route failed construct or was not increased.
     */
    public boolean failedRoutes(String lineId) {
        return failedRoutes.contains(lineId);
    }

    public Route getRouteByName(String lineName) {
        return lineNameToRoute.getOrDefault(lineName, null);
    }

    public TreeSet<String> getFailedRoutes() {
        return failedRoutes;
    }
}
