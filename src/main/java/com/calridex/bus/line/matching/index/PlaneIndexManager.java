/*
 * Builds a grid index of all routes and answers point lookups with the routes that pass nearby.
 * init() must run before getPoint. It creates the grid over the RoutesManager bounds and then
 * writes every route segment and station into the cells it touches. getPoint merges the cells
 * found for a coordinate into a new BusLineUnit.
 */
package com.calridex.bus.line.matching.index;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.calridex.plane.data.RouteSegment;
import com.calridex.plane.index.Grid;
import com.calridex.plane.index.PlaneIndex;
import com.calridex.route.tool.route.BusStation;
import com.calridex.route.tool.route.Route;
import com.calridex.route.tool.route.RoutesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
* Basic manager to control the planeIndex
* holding the RouteManager 线路管理客户端
* */
public class PlaneIndexManager {

    PlaneIndex<BusLineUnit> planeIndex;
    RoutesManager routesManager;

    public PlaneIndexManager(RoutesManager routesManager) {
        this.routesManager = routesManager;
    }

    public void init() {
        //构建 busLineUnitMap 底层数据
        planeIndex = new PlaneIndex<>(routesManager.min_lon, routesManager.min_lat, routesManager.max_lon, routesManager.max_lat, BusLineUnit.class, 2);
        planeIndex.setEdgeLength(750);
        construct();
    }

    /*
     * 将各线路的路段与站点写入对应格区
     * */
    private void construct() {
        for (Route route : routesManager.getRoutes()) {
            String lineId = route.getLineId();
            for (int k = 0; k < route.getDirNum(); k++) {
                ArrayList<GPSPoint> list = route.getRoutes()[k];

                // Serial j names the segment from point j-1 to point j, so serials start at 1 for
                // each direction.
                for (int j = 1; j < list.size(); j++) {
                    RouteSegment segment = new RouteSegment();
                    segment.lineId = route.getLineId();
                    segment.dir = k;
                    segment.segmentSerial = j;
                    GPSPoint start = list.get(j - 1);
                    GPSPoint end = list.get(j);
                    // One RouteSegment object is shared by every cell the segment crosses.
                    HashMap<Grid, BusLineUnit> busLineUnits = planeIndex.getSegment(start.lon, start.lat, end.lon, end.lat);
                    for (Map.Entry<Grid, BusLineUnit> entry : busLineUnits.entrySet()) {
                        entry.getValue().routeSegments.add(segment);
                    }
                }

                // 上下车站点 但不一定有规划线路（地铁站）
                List<BusStation> busStationList = route.getStations()[k];
                for (BusStation busStation : busStationList) {
                    Station station = new Station(lineId, k, busStation);
                    double lon = busStation.getLon();
                    double lat = busStation.getLat();
                    // Stations are written even for directions with no polyline points, and one
                    // Station object is shared by every cell returned.
                    HashMap<Grid, BusLineUnit> busLineUnits = planeIndex.getPoint(lon, lat, 2);
                    for (Map.Entry<Grid, BusLineUnit> entry : busLineUnits.entrySet()) {
                        entry.getValue().getStations().add(station);
                    }
                }
            }
        }

    }

    /*
     * 点可能同时定位到多个格区 合并各格区的线路段与站点
     * */
    public BusLineUnit getPoint(double lon, double lat) {
        // A fresh unit each call, so adding to its lists does not change the index, but it can
        // hold the same segment or station more than once when several cells are merged.
        BusLineUnit busLineUnit = new BusLineUnit();
        for (Map.Entry<Grid, BusLineUnit> entry : planeIndex.getPoint(lon, lat).entrySet()) {
            busLineUnit.routeSegments.addAll(entry.getValue().routeSegments);
            busLineUnit.getStations().addAll(entry.getValue().getStations());
        }
        return busLineUnit;
    }
}
