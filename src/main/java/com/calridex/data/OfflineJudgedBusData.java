/*
 * Holds one judged bus position and converts it to and from a 14-field comma-separated line. The
 * string constructor, and parse, which just calls it, read the fields in the order toString writes
 * them and turn both time strings into longs with DateUtil. The RawBusData constructor wraps an
 * unprocessed record with placeholder judgement fields so that it can be written in the same
 * format. Mileage-like values and coordinates are rounded on output, so writing a record and
 * reading it back does not restore them exactly.
 */
package com.calridex.data;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;

import com.github.lorvenex.common.date.DateUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class OfflineJudgedBusData {
    public String busId = "", lineId = "", oldLineId = "", deviceTimeStr = "", receiveTimeStr = "";
    public long deviceTime, receiveTime;
    public int dir, nextStationNum;

    public int status; //状态代码


    //对应公交的GPS信息，是当其出现在gpsMileage里程时
    public GPSPoint gpsPoint;
    public double gpsMileage;
    
    // 公交到上一个站 和下一个站 的距离
    public double previousDistance, nextDistance;
    public double speed;

    /**
     * Codes for the status field; the raw-data constructor uses -4, which has no named constant
     * here.
     */
    public static final int SURE            = 1; // 确认公交一定在路线上
    public static final int OFF_ROUTE       = 0; // 确认公交一定不在路线上
    public static final int UNSURE          = 2; // 不确定公交是否在路线上，需要人工判断
    public static final int SURE_CANNOT_JUD = 3; // 公交在路线上，但是无法判断运行到路线上的哪段（站）
    public static final int NOT_JUDGED      = 4; // 未判断
    public static final int TIME_ERROR      = -2;
    public static final int GPS_ERROR       = -3; 
    public OfflineJudgedBusData() {}
    public OfflineJudgedBusData(String aline) {
        // The line needs at least 14 comma-separated fields in the order that toString writes
        // them. Short or non-numeric input, or a time that can't be read, throws out of this
        // constructor.
        String[] tags = aline.split(",");
        status           = Integer.parseInt(tags[0]);
        busId            = tags[1];
        lineId           = tags[2];
        dir              = Integer.parseInt(tags[3]);
        nextStationNum   = Integer.parseInt(tags[4]);
        gpsMileage       = Double.parseDouble(tags[5]);
        double lon       = Double.parseDouble(tags[6]);
        double lat       = Double.parseDouble(tags[7]);
        this.gpsPoint     = new GPSPoint(lon, lat);
        // Field 8 is the old line id, which sits after the coordinates and before the two time
        // strings, as toString writes it.
        oldLineId        = tags[8];
        deviceTimeStr    = tags[9];
        receiveTimeStr   = tags[10];
        previousDistance = Double.parseDouble(tags[11]);
        nextDistance     = Double.parseDouble(tags[12]);
        speed           = Double.parseDouble(tags[13]);
        try {
            // A ParseException from either time is rethrown as IllegalArgumentException with the
            // original as its cause, so callers see one unchecked type for bad times.
            deviceTime = DateUtil.parseFormateTime(deviceTimeStr);
            receiveTime = DateUtil.parseFormateTime(receiveTimeStr);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static OfflineJudgedBusData parse(String offStr) {
        return new OfflineJudgedBusData(offStr);
    }
    // 生成一条未处理的原始数据作为OfflineJudgeBusData
    public OfflineJudgedBusData(RawBusData rawBusData) { // 用于 直接把一条 未处理的原始数据，作为OfflineJudgedBusData
        // Placeholders: lineId "-" and dir, next station and mileage -1 mark the record as
        // unjudged, the raw line id is kept in oldLineId, and speed is not set, so it keeps its
        // default 0.
        this.status           = -4; // 表示使用未处理的数据作为 结果
        busId                 = rawBusData.busId;
        oldLineId             = rawBusData.lineId;
        lineId                = "-";
        dir                   = -1;
        nextStationNum        = -1;
        this.gpsMileage       = -1;
        this.gpsPoint         = rawBusData.gpsPoint;
        deviceTimeStr     = rawBusData.deviceTimeStr;
        receiveTimeStr        = rawBusData.receiveTimeStr;
        previousDistance      = 0;
        nextDistance          = 0;
        // 重要数据
        deviceTime      = rawBusData.deviceTime;
        receiveTime         = rawBusData.receiveTime;

    }

    @Override
    public String toString() {
        String SEPARATOR = ",";
        StringBuilder builder = new StringBuilder();
        // This order must stay in step with the string constructor: status, bus, line, dir, next
        // station, mileage, lon, lat, old line, device time, receive time, previous distance, next
        // distance, speed.
        builder.append(status).append(SEPARATOR).append(busId)
                .append(SEPARATOR).append(lineId)
                .append(SEPARATOR).append(dir)
                .append(SEPARATOR).append(nextStationNum)
                .append(SEPARATOR).append(mileageFormat(gpsMileage))
                .append(SEPARATOR).append(gpsFormat(this.gpsPoint.lon))
                .append(SEPARATOR).append(gpsFormat(this.gpsPoint.lat))

                .append(SEPARATOR).append(oldLineId)
                .append(SEPARATOR).append(deviceTimeStr)
                .append(SEPARATOR).append(receiveTimeStr)
                .append(SEPARATOR).append(mileageFormat(previousDistance))
                .append(SEPARATOR).append(mileageFormat(nextDistance))
                .append(SEPARATOR).append(mileageFormat(speed));
        return builder.toString();
    }

    /**
     * This rounds to at most two decimals and drops trailing zeros, so 12.50 is written as 12.5.
     * Numbers are written with a decimal point whatever the default locale, so a record keeps its
     * comma-separated fields.
     */
    private String mileageFormat(double dis) {
        // Example: 3.456 becomes 3.46 and 7.0 becomes 7; DecimalFormat rounds half-even by
        // default, so 0.125 is written as 0.12.
        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return decimalFormat.format(dis);
    }
    /**
     * Example: 113.1 becomes 113.100000; Locale.ROOT keeps the decimal point as in mileageFormat.
     */
    private String gpsFormat(double dis) {
        // Six decimals are used for coordinates.
        return String.format(Locale.ROOT, "%.6f", dis);
    }
}
