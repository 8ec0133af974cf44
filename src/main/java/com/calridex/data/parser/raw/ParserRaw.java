/*
 * Parses the simplest raw layout, where the bus id, line id, two coordinates, device time and
 * receive time fill the first six columns in order. Any failure gives an empty Optional.
 */
package com.calridex.data.parser.raw;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.github.lorvenex.common.date.DateUtil;
import com.calridex.data.RawBusData;

import java.util.Optional;

public class ParserRaw implements ParserInput {

    @Override
    public Optional<RawBusData> parseData(String aline) {
        try {
            String[] tags = aline.split(",");
            RawBusData busData = new RawBusData();
            busData.busId = tags[0];
            busData.lineId = tags[1];
            busData.gpsPoint = new GPSPoint(Double.parseDouble(tags[2]), Double.parseDouble(tags[3]));
            // Columns 4 and 5 are both parsed by DateUtil and kept as text; a failure in either
            // discards the whole line.
            busData.deviceTime = DateUtil.parseFormateTime(tags[4]);
            busData.receiveTime = DateUtil.parseFormateTime(tags[5]);
            busData.deviceTimeStr = tags[4];
            busData.receiveTimeStr = tags[5];
            return Optional.of(busData);
        } catch (Exception ex) {
            return Optional.empty();
        }
    }

}
