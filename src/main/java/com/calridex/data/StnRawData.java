/*
 * One station-arrival record of a bus, read from a nine-field comma-separated line by parse and
 * written back in the same order by toString. The fields are private, are set only inside parse
 * and are read through the getters, so an instance made with the default constructor keeps nulls
 * and zeros.
 */
package com.calridex.data;

import java.util.Optional;

public class StnRawData {
    private String busId, lineId;
    private int dir, stopOrder;
    private String stopId, stopName;
    private int stnStatus;
    private String deviceTimeStr, receiveTimeStr;

    @Override
    public String toString() {
        // Writes the nine fields in the order parse reads them, so parse(toString()) rebuilds the
        // same values as long as no field contains a comma.
        String separator = ",";
        StringBuilder builder = new StringBuilder();
        builder.append(busId).append(separator).append(lineId)
                .append(separator).append(dir)
                .append(separator).append(stopOrder)
                .append(separator).append(stopId)
                .append(separator).append(stopName)
                .append(separator).append(stnStatus)
                .append(separator).append(deviceTimeStr)
                .append(separator).append(receiveTimeStr);

        return builder.toString();
    }

    /**
     * Any failure, such as fewer than nine fields or a non-numeric direction, order or status,
     * yields an empty Optional instead of an exception; fields after the ninth are ignored.
     */
    public static Optional<StnRawData> parse(String aline) {
        try {
                StnRawData stnRawData = new StnRawData();
                // 10617,10340,0,1,107,衡阳东车站,2,2019-02-26 17:52:05,2019-02-26 17:52:07
                String[] cols = aline.split(",");
                // p starts at -1 and is pre-incremented, so the reads take columns 0 to 8 in
                // order, and a new field only needs one more read inserted at its place.
                int p = -1;
                stnRawData.busId = cols[++p];
                stnRawData.lineId = cols[++p];
                stnRawData.dir = Integer.parseInt(cols[++p]);
                stnRawData.stopOrder = Integer.parseInt(cols[++p]);
                stnRawData.stopId = cols[++p];
                stnRawData.stopName = cols[++p];
                stnRawData.stnStatus = Integer.parseInt(cols[++p]);
                stnRawData.deviceTimeStr = cols[++p];
                stnRawData.receiveTimeStr = cols[++p];
            return Optional.of(stnRawData);
        } catch (Exception ex) {
            return Optional.empty();
        }
    }

    public String getBusId() {
        return busId;
    }

    public String getLineId() {
        return lineId;
    }

    public int getDir() {
        return dir;
    }

    public int getStopOrder() {
        return stopOrder;
    }

    public String getStopId() {
        return stopId;
    }

    public String getStopName() {
        return stopName;
    }

    public int getStnStatus() {
        return stnStatus;
    }

    public String getDeviceTimeStr() {
        return deviceTimeStr;
    }

    public String getReceiveTimeStr() {
        return receiveTimeStr;
    }
}
