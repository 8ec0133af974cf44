/*
 * Parses comma-separated lines whose column positions are given at construction, so a new layout
 * needs only a properties file read by ParserFactory instead of a new class. Each call splits the
 * line and reads the bus id, line id, coordinates and both times at those positions. If anything
 * fails, it prints the line and returns an empty Optional.
 */
package com.calridex.data.parser.raw;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.github.lorvenex.common.date.DateUtil;
import com.calridex.data.RawBusData;

import java.util.Optional;

public class ParserOther implements ParserInput {
    /**
     * The constant names are the exact property keys that ParserFactory reads, so renaming one
     * changes the keys the config file must use.
     */
    public enum PosName {
        busId,
        lineId,
        lon,
        lat,
        dt,
        rt;
    }
    private final int busIdPos;
    private final int lineIdPos;
    private final int lonPos;
    private final int latPos;
    private final int deviceTimePos;
    private final int receiveTimePos;
    /**
     * Indexes are zero-based positions in the comma-split line. They are not checked here, so a
     * negative or too-large index only fails later inside parseData, where it yields an empty
     * Optional.
     */
    public ParserOther(int busIdPos, int lineIdPos, int lonPos, int latPos, int deviceTimePos, int receiveTimePos) {
        this.busIdPos = busIdPos;
        this.lineIdPos = lineIdPos;
        this.lonPos = lonPos;
        this.latPos = latPos;
        this.deviceTimePos = deviceTimePos;
        this.receiveTimePos = receiveTimePos;
    }
    @Override
    public Optional<RawBusData> parseData(String aline) {
        try {
            // String.split drops trailing empty fields, so a position pointing at a blank last
            // column is out of range.
            String[] tags = aline.split(",");
            RawBusData busData = new RawBusData();
            busData.busId = tags[busIdPos];
            busData.lineId = tags[lineIdPos];
            busData.gpsPoint = new GPSPoint(Double.parseDouble(tags[lonPos]), Double.parseDouble(tags[latPos]));
            busData.deviceTimeStr = tags[deviceTimePos];
            busData.receiveTimeStr = tags[receiveTimePos];
            busData.deviceTime = DateUtil.parseFormateTime(tags[deviceTimePos]);
            busData.receiveTime = DateUtil.parseFormateTime(tags[receiveTimePos]);
            return Optional.of(busData);
        } catch (Exception ex) {
            System.out.println("无法解析, aline=\n");
            System.out.println(aline);
            return Optional.empty();
        }
    }
}
