/*
 * One bus record after line judgement: raw ids and times, the judged direction, next station,
 * mileage and station distances, plus flags set while judging.
 */
package com.calridex.data;

public class JudgedData implements Comparable<JudgedData>{
    // 原始数据
    public String busId = "", lineId = "", gpsTime = "", receiveTime = "";
    public int dir, nextSta;
    public boolean isIgnored = false;
    public long gpsTimeLong, receiveTimeLong;

    public int status; //状态代码

    public double disToPrev; // distance from the bus to previous station
    public double disToNext; // distance from the bus to next station

    public double mileage;
    public String rawString;//需要处理的原始数据


    public boolean isJudged = false;
    public boolean isTimeFalse = false;
    // 如果有线路判断的记录，那么后面都不可能有记录（即无法判断公交在哪个站/公交在哪个线路上）
    // 如果前一条线路判断的结果时这种结果
    public boolean isOnlyLineCmp = false; //只有线路判断的数据

    @Override
    public int compareTo(JudgedData o) {
        // Orders by bus id, then by gpsTime compared as text, which matches time order only while
        // all times share one fixed-width format.
        int cmp = busId.compareTo(o.busId);
        if (cmp != 0) return cmp;
        return gpsTime.compareTo(o.gpsTime);

    }
    @Override
    public String toString() {
        // Writes ten comma-separated fields starting with status; rawString, the long times and
        // the flags are left out.
        StringBuilder stringBuffer = new StringBuilder();
        String separator = ",";
        stringBuffer.append(status).append(separator).append(busId)
                .append(separator).append(lineId)
                .append(separator).append(dir)
                .append(separator).append(nextSta)
                .append(separator).append(mileage)
                .append(separator).append(disToPrev)
                .append(separator).append(disToNext)
                .append(separator).append(gpsTime)
                .append(separator).append(receiveTime);
        return stringBuffer.toString();
    }
}
