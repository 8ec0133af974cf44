/*
 * Reads RawBusData from result lines: bus id and line id in columns 1 and 2, coordinates in 6 and
 * 7, device and receive time in 9 and 10. It keeps no state, and any short line or bad value gives
 * an empty Optional.
 */
package com.calridex.data.parser.raw;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.github.lorvenex.common.date.DateUtil;
import com.calridex.data.RawBusData;

import java.util.Optional;

public class ParserResult implements ParserInput {
    @Override
    public Optional<RawBusData> parseData(String aline) {
        try {
            // Columns 0, 3 to 5 and 8 are ignored. A line needs at least 11 fields after
            // String.split drops trailing empty ones.
            String[] tags = aline.split(",");
            RawBusData busData = new RawBusData();
            busData.busId = tags[1];
            busData.lineId = tags[2];
            busData.gpsPoint = new GPSPoint(Double.parseDouble(tags[6]), Double.parseDouble(tags[7]));
            busData.deviceTime = DateUtil.parseFormateTime(tags[9]);
            busData.receiveTime = DateUtil.parseFormateTime(tags[10]);
            busData.deviceTimeStr = tags[9];
            busData.receiveTimeStr = tags[10];
            return Optional.of(busData);
        } catch (Exception ex) {
            return Optional.empty();
        }
    }

}
