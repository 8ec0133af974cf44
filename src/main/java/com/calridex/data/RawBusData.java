/*
 * One raw GPS report of a bus, built from its ids, position and device and receive time strings,
 * with both times also parsed to longs and the device hour and minute kept as text.
 */
package com.calridex.data;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.github.lorvenex.common.date.DateUtil;

import java.text.ParseException;

// 最小数据单元，与原始数据形式一一对应
public class RawBusData {
    public String busId, lineId, deviceTimeStr, receiveTimeStr;
    public GPSPoint gpsPoint;
    public long deviceTime, receiveTime;
    public String deviceHourMinute = null; // 设备时间的 时:分

    public RawBusData(){


    }

    public RawBusData(String busId, String lineId, GPSPoint gpsPoint, String deviceTimeStr, String receiveTimeStr) {
        this.busId = busId;
        this.lineId = lineId;
        this.gpsPoint = gpsPoint;
        this.deviceTimeStr = deviceTimeStr;
        this.receiveTimeStr = receiveTimeStr;
        // Takes the text after the first whitespace and keeps its first two colon-separated parts,
        // so a device time ending in 17:52:05 gives 17:52; a string without whitespace throws
        // ArrayIndexOutOfBoundsException.
        String[] temp = deviceTimeStr.split("\\s", 2)[1].split(":");
        this.deviceHourMinute = temp[0]  + ":" + temp[1];
        // A time that cannot be parsed only prints the stack trace, leaving deviceTime and
        // receiveTime at 0.
        try {
            this.deviceTime = DateUtil.parseFormateTime(deviceTimeStr);
            this.receiveTime = DateUtil.parseFormateTime(receiveTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    @Override
    public String toString() {
        String separator = ",";

        return busId + separator + lineId + separator + gpsPoint.lon + separator + gpsPoint.lat + separator +
                                        deviceTimeStr + separator + receiveTimeStr;
    }

    public String getDeviceHourMinute() {
        // The no-argument constructor leaves this null, so it is derived here on first call from
        // deviceTimeStr, in the same way as in the full constructor.
        if(deviceHourMinute == null) {
            String[] temp = deviceTimeStr.split("\\s", 2)[1].split(":");
            this.deviceHourMinute = temp[0] + ":" + temp[1];
        }
        return deviceHourMinute;
    }
}
