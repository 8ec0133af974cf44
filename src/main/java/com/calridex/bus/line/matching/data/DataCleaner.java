/*
 * Filters a bus's raw GPS records in place. The filter drops points outside the region, points
 * with bad or backward device times, and points where the bus sits still for ten minutes or more.
 * A first pass finds the first valid record. A second pass compares each record with the raw
 * record before it and the one after it, using a 5 km/h speed test and a 200-unit stop radius. The
 * list passed in is then cleared and refilled with the kept records.
 */
package com.calridex.bus.line.matching.data;

import com.calridex.bus.line.matching.rate.offlineUtil.OfflineJudge;
import com.calridex.data.RawBusData;

import java.util.ArrayList;
import java.util.List;

class DataCleaner {
    /**
     * Device time of the last record accepted by errorStatus; it is reset at the start of each
     * clean and shared through the static field.
     */
    private static long lastDeviceTime = -1;

    //When bus arrives at a stop and engine is off the GPS points is probably useless!
    //公交车到达车站后，发动机熄火，GPS点可能无用！
    //stop region 大于10分钟

    public static List<RawBusData> cleanRawData(List<RawBusData> rawBusDataList) {
        lastDeviceTime = -1;
        List<RawBusData> cleaned = new ArrayList<>();
        RawBusData last = null;
        int pos = 0;

        // Finds the first valid record and leaves pos just after it; if none is valid, the list
        // ends up empty.
        for (; pos < rawBusDataList.size(); pos++) {
            if (errorStatus( rawBusDataList.get(pos)) == 1) {
                last = rawBusDataList.get(pos);
                pos++;
                break;
            }
        }

        // 找到了第一个可用的 GPS 点 错误状态记录保存的是上一时间的 bus status 状态  1 正常 负值 数据不正常
        int lastStatus = 1;
        RawBusData stopPosition = null;
        if (last != null) {
            // Stops one short of the end so get(pos + 1) exists, so the final record serves only
            // as a look-ahead and is never kept.
            for (; pos < rawBusDataList.size() - 1; pos++) {
                RawBusData nowPos = rawBusDataList.get(pos);
                // This is the raw predecessor even when it was invalid; lastStatus records that
                // case.
                last = rawBusDataList.get(pos - 1);
                // nowStatus 数据可用
                int nowStatus = errorStatus(nowPos);
                // 根据前两个点的时间和距离过滤掉噪点
                if (nowStatus == 1) {
                    // A valid point that follows an invalid one is always kept and ends any stop
                    // being tracked.
                    if (lastStatus != 1) {
                         //上一个点错误从此时开始
                        cleaned.add(nowPos);
                        stopPosition = null;

                    } else if (cleanTooSlow(nowPos, last)) {
                        //判断车辆停靠

                        if (stopPosition == null) {
                            // A point slow against its predecessor is dropped, and only the first
                            // one in a run is kept as the stop start.
                            stopPosition = nowPos;
                        }
                    } else if (cleanTooSlow(nowPos, rawBusDataList.get(pos + 1))
                            || cleanTooSlow(last, rawBusDataList.get(pos + 1))) {
                        // 尚未开始停靠 或 未判定为停车区域时保留该点
                        if (stopPosition == null || !stopRegion(stopPosition, nowPos, last, rawBusDataList.get(pos + 1))) {
                            // Kept when no stop is open or the stop test fails, and either case
                            // clears the stop start.
                            cleaned.add(nowPos);
                            stopPosition = null;
                        }
                    }
                }
                lastStatus = nowStatus;
            }
        }
        // Refilling the same list object means callers holding it, such as ABus, see the cleaned
        // data.
        rawBusDataList.clear();
        rawBusDataList.addAll(cleaned);
        cleaned.clear();
        return rawBusDataList;
    }

    /**
     * Example: a stop that began at 0 min with the look-ahead at 9 min returns false, so the point
     * is kept; from 10 min on, all three points must lie within 200 of the start.
     */
    private static boolean stopRegion(RawBusData startStop, RawBusData first, RawBusData second, RawBusData third) {
        //满10分钟后 三个点均靠近起始点才视为停车
        if (third.deviceTime - startStop.deviceTime < 10 * 60 * 1000) {
            return false;
        }
        return (stopRegion(startStop, first) && stopRegion(startStop, second) && stopRegion(startStop, third));
    }

    private static boolean stopRegion(RawBusData nowPos, RawBusData previousPos) {
        //region
        return nowPos.gpsPoint.GPSDistance(previousPos.gpsPoint) < 200;
    }

    //5KM/H
    private static boolean cleanTooSlow(RawBusData nowPos, RawBusData previousPos) {
        double speedThreshold = 5.0;

        // Integer division truncates to whole seconds, so records less than a second apart give 0
        // and count as slow.
        Long deltaTime = (nowPos.deviceTime - previousPos.deviceTime) / 1000;
        if (deltaTime == 0) {
            return true;
        }
        double dis = nowPos.gpsPoint.GPSDistance(previousPos.gpsPoint);
        // Taking GPSDistance as metres, 10 m in 10 s is 3.6 km/h and counts as slow, while 20 m in
        // 10 s is 7.2 km/h and does not.
        double speed = (dis / deltaTime) * 3.6;
        return speed <= speedThreshold;
    }

   //数据可用状态 error为负值 normal为1
    private static int errorStatus(RawBusData busData) {
        //status:-3 out of  China, -2 time error, 1 normal.
        int errorStatus = 1;
        // Both checks that follow return before lastDeviceTime is touched, so only records that
        // pass all three checks move it forward.
        if (!OfflineJudge.inChinaRegion(busData.gpsPoint.lon,busData.gpsPoint.lat)) return -3;
        // for the reason of the device time/receive time error of the bus.
        if (Math.abs(busData.deviceTime - busData.receiveTime) > 5 * 60 * 1000) return -2;
        // A record older than the last accepted one counts as a time error.
        if (busData.deviceTime < lastDeviceTime)  return -2;
        lastDeviceTime = busData.deviceTime;

        return errorStatus;
    }



}
