/*
 * Parses one comma-separated result line with a fixed wide layout into JudgedData, keeping no
 * state between calls. Status 1 marks the record judged and -2 marks it time-invalid, and any
 * parse failure gives null. getJudgedStatus reports only status 1.
 */
package com.calridex.data.parser.judged;

import com.github.lorvenex.common.date.DateUtil;
import com.github.lorvenex.common.string.StringParser;
import com.calridex.data.JudgedData;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ParserZao implements DataParser {
    private static final Set<Integer> judgedStatus = new HashSet<>(Collections.singletonList(1));

    @Override
    public JudgedData parse(String logString) {
        try {
            JudgedData judgedData = new JudgedData();
            judgedData.rawString = logString;
            // Layout: 0 status, 3 bus id, 4 line id, 6 direction, 7 next station, 9 mileage, 13
            // GPS time, 14 receive time, 15 and 16 distances; a line needs at least 17 fields.
            String[] cols = StringParser.splitStrArray(logString, ',');

            judgedData.status = Integer.parseInt(cols[0]);
            judgedData.busId = cols[3];
            judgedData.lineId = cols[4];
            judgedData.dir = Integer.parseInt(cols[6]);
            judgedData.nextSta = Integer.parseInt(cols[7]);
            judgedData.mileage = Double.parseDouble(cols[9]);
            judgedData.gpsTime = cols[13];
            // Each time is parsed as soon as it is read. Any exception from DateUtil is caught
            // below and turns the line into null.
            judgedData.gpsTimeLong = DateUtil.parseFormateTime(judgedData.gpsTime);
            judgedData.receiveTime = cols[14];
            judgedData.receiveTimeLong = DateUtil.parseFormateTime(judgedData.receiveTime);
            judgedData.disToPrev = Double.parseDouble(cols[15]);
            judgedData.disToNext = Double.parseDouble(cols[16]);
            judgedData.isJudged = false;
            judgedData.isTimeFalse = false;
            // Both early returns give back the same object as the final return; only the flags
            // differ. Any status other than 1 or -2 keeps both flags false.
            if (judgedData.status == 1) {
                judgedData.isJudged = true;
                return judgedData;
            }
            if (judgedData.status == -2) {
                judgedData.isTimeFalse = true;
                return judgedData;
            }
            return judgedData;
        } catch (Exception e) {
            return null;
        }
    }
    @Override
    public Set<Integer> getJudgedStatus() {
        return judgedStatus;
    }
    @Override
    public String getBusId(String logString) {
        // Reads position 4 through StringParser.stringOfIndex without splitting the line into a
        // record.
        return StringParser.stringOfIndex(logString, 4, ',');
    }
}
