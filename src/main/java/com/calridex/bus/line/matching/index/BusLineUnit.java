/*
 * Holds the route segments and stations that cover one grid cell or one looked-up point, and
 * answers questions about a given line in that place. A unit can be filled from a text index line,
 * or by PlaneIndexManager, which adds to its public segment list and its station list. The query
 * methods scan the segments by line id and direction. They use sentinel values to report that no
 * matching serial was found.
 */
package com.calridex.bus.line.matching.index;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.calridex.bus.line.matching.log.Recorder;
import com.calridex.plane.data.RouteSegment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class BusLineUnit {
    /**
     * Only the text constructor sets this; it stays null in units built with the no-argument
     * constructor.
     */
    GPSPoint gpsPoint;
    public List<RouteSegment> routeSegments = new ArrayList<>();
    //含停靠站 必大于方格站点
    private List<Station> stations = new ArrayList<>();

    public BusLineUnit() {

    }

    /*
    ** get data from file index
    * */
    public BusLineUnit(String  aline) {
         // Expects "a,b,line|dir|serial,...": the first two fields become the GPSPoint and each
         // later field becomes one RouteSegment.
         try {
             String[] tags = aline.split(",");
             this.gpsPoint = new GPSPoint(Double.parseDouble(tags[0]), Double.parseDouble(tags[1]));

             for (int j = 2; j < tags.length ; j++) {
                 String[] temp = tags[j].split("\\|");
                 // For example "L1|0|5" gives lineId L1, dir 0, serial 5; fields without exactly
                 // three parts are logged and skipped.
                 if (temp.length == 3) {
                     RouteSegment routeSegment = new RouteSegment();
                     routeSegment.lineId = temp[0];
                     routeSegment.dir = Integer.parseInt(temp[1]);
                     routeSegment.segmentSerial = Integer.parseInt(temp[2]);
                     this.routeSegments.add(routeSegment);
                 }else {
                     Recorder.error("planeIndex error: "+tags[j]);
                 }
             }
          } catch (Exception e) {
             // Segments parsed before the failure stay in the list.
             Recorder.error("planeIndex error: " + aline);
         }

    }


    /*
     * 固定线路碾压点集合
     * */
    public List<Station> containStation(String lineId) {
        // Returns a new list, which is empty when no station has this line id.
        return stations.stream()
                .filter(station -> station.getLineId().equals(lineId))
                .collect(Collectors.toList());
    }

    public boolean containLine(String lineId) {
        for (RouteSegment routeSegment : routeSegments) {
            if (routeSegment.lineId.equals(lineId)) {
                return true;
            }
        }

        return false;
    }

    /*
     * 固定线路 方向 点 出现最小segmentSerial
     * */
    public int minSerialIndex(String lineId, int dir) {
        // Stays Integer.MAX_VALUE when no segment matches; for example serials 7 and 3 on the line
        // and direction give 3.
        int serial = Integer.MAX_VALUE;
        for (RouteSegment routeSegment : routeSegments) {
            if (routeSegment.lineId.equals(lineId) && routeSegment.dir == dir) {
                serial = routeSegment.segmentSerial < serial ? routeSegment.segmentSerial : serial;
            }
        }
        return serial;
    }

    /*
     * 固定线路 当前索引 的最小下一个索引
     *
     * return Integer.MAX_VALUE 无线路
     * return -1 线路只在其他方向经过此点
     * return others 成功找到对应 segmentSerial
     * */
    public int minAfterSerial(String lineId, int dir, int serial) {
        boolean flag = false;
        //标记点是否在此方向经过
        boolean hasOnThis = false;
        //标记线路是否此点在其他方向经过
        boolean hasOnAnother = false;

        // Example: with serials {4, 9} on this line and direction, a serial of 5 gives 9 and a
        // serial of 10 falls back to 9 through allSerial.last().
        int minIndexAfter = Integer.MAX_VALUE;
        //线路此方向经过的所有serial排序
        TreeSet<Integer> allSerial = new TreeSet<>();

        for (RouteSegment routeSegment : routeSegments) {
            if (routeSegment.lineId.equals(lineId)) {
                if (routeSegment.dir == dir) {
                    if (routeSegment.segmentSerial >= serial
                            && routeSegment.segmentSerial < minIndexAfter) {
                        minIndexAfter = routeSegment.segmentSerial;
                    }
                    allSerial.add(routeSegment.segmentSerial);
                    hasOnThis = true;
                }else {
                    hasOnAnother = true;
                }
            }
        }
        //found minIndexAfter
        if (minIndexAfter !=Integer.MAX_VALUE) {
            return minIndexAfter;
        }
        //链接后段无线路点，适用上个判断逻辑
        if (hasOnThis) {
            // No serial at or after the one asked for, so the largest serial in this direction is
            // returned; the set is non-empty because hasOnThis is true.
            return  allSerial.last(); //allSerial.size()>0
        }
        if (hasOnAnother) {
            // The line passes this point only in other directions.
            return -1;
        }
        return Integer.MAX_VALUE;
    }

    public List<Station> getStations() {
        return stations;
    }
}
