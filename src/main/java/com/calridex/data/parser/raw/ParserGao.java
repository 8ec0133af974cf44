/*
 * Turns one status-coded line into RawBusData, choosing column positions by the status in column
 * 0. It keeps no state. A line with any other status, too few columns, or bad numbers or times
 * gives an empty Optional.
 */
package com.calridex.data.parser.raw;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.github.lorvenex.common.date.DateUtil;
import com.calridex.data.RawBusData;

import java.util.Optional;

public class ParserGao implements ParserInput {
    @Override
    public Optional<RawBusData> parseData(String aline) {
        try {
            // String.split drops trailing empty fields, so a line ending in blank columns may be
            // too short and land in the catch.
            String[] cols = aline.split(",");
            RawBusData busData = new RawBusData();
            // Status 1, 2, 5 and 8 have the coordinates in columns 3 and 4, the receive time in 5
            // and the device time in 6.
            switch (cols[0]) {
                case "1":
                case "2":
                case "5":
                case "8":
                    busData.busId = cols[1];
                    busData.lineId = cols[2];
                    busData.gpsPoint = new GPSPoint(Double.parseDouble(cols[3]), Double.parseDouble(cols[4]));
                    busData.receiveTimeStr = cols[5];
                    busData.deviceTimeStr = cols[6];
                    busData.receiveTime = DateUtil.parseFormateTime(cols[5]);
                    busData.deviceTime = DateUtil.parseFormateTime(cols[6]);
                    break;
                // Status 0 and 7 have the coordinates in columns 8 and 9, the device time in 4 and
                // the receive time in 14, so these lines need at least 15 fields.
                case "0":
                case "7":
                    busData.busId = cols[1];
                    busData.lineId = cols[2];
                    busData.gpsPoint = new GPSPoint(Double.parseDouble(cols[8]), Double.parseDouble(cols[9]));
                    busData.deviceTimeStr = cols[4];
                    busData.receiveTimeStr = cols[14];
                    busData.deviceTime = DateUtil.parseFormateTime(cols[4]);
                    busData.receiveTime = DateUtil.parseFormateTime(cols[14]);
                    break;
                default:
                    return Optional.empty();
            }
            return Optional.of(busData);
        } catch (Exception ex) {
            return Optional.empty();
        }
    }
}
