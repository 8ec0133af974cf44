/*
 * Reads RawBusData from wide lines: bus id and line id in columns 3 and 4, coordinates in 10 and
 * 11, device and receive time in 13 and 14. It keeps no state, and any short line or bad value
 * gives an empty Optional.
 */
package com.calridex.data.parser.raw;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.github.lorvenex.common.date.DateUtil;
import com.calridex.data.RawBusData;

import java.util.Optional;

public class ParserZao implements ParserInput {
    @Override
    public Optional<RawBusData> parseData(String aline) {
        try {
            // A line needs at least 15 fields after String.split drops trailing empty ones; the
            // status and the other columns are not checked.
            String[] tags = aline.split(",");
            RawBusData busData = new RawBusData();
            busData.busId = tags[3];
            busData.lineId = tags[4];
            busData.gpsPoint = new GPSPoint(Double.parseDouble(tags[10]), Double.parseDouble(tags[11]));
            busData.deviceTime = DateUtil.parseFormateTime(tags[13]);
            busData.receiveTime = DateUtil.parseFormateTime(tags[14]);
            busData.deviceTimeStr = tags[13];
            busData.receiveTimeStr = tags[14];
            return Optional.of(busData);
        } catch (Exception ex) {
            return Optional.empty();
        }
    }
}
