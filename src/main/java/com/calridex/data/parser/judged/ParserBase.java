/*
 * Parses a comma-separated result line with a fixed column layout into a JudgedData, setting its
 * judged, time-invalid or line-only flag from the status code in column 0. It keeps no state
 * between calls, so lines can be parsed in any order. Any line that fails to parse yields null.
 * getJudgedStatus returns the set of status codes 1 and 2.
 */
package com.calridex.data.parser.judged;

import com.github.lorvenex.common.date.DateUtil;
import com.github.lorvenex.common.string.StringParser;
import com.calridex.data.JudgedData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ParserBase implements DataParser {
    public static final Set<Integer> judgedStatus = new HashSet<>(Arrays.asList(1, 2));
    @Override
    public JudgedData parse(String logString) {
        JudgedData judgedData = new JudgedData();
        try {
            judgedData.rawString = logString;
            // Layout: 0 status, 1 bus id, 2 line id, 3 direction, 4 next station, 5 mileage, 9 GPS
            // time, 10 receive time, 11 and 12 distances to the previous and next stop; columns 6
            // to 8 are not read, and a line needs at least 13 fields.
            String[] cols = StringParser.splitStrArray(logString, ',');

            judgedData.busId = cols[1];
            judgedData.lineId = cols[2];
            judgedData.status = Integer.parseInt(cols[0]);
            judgedData.dir = Integer.parseInt(cols[3]);
            judgedData.nextSta = Integer.parseInt(cols[4]);
            judgedData.mileage = Double.parseDouble(cols[5]);
            judgedData.gpsTime = cols[9];
            judgedData.receiveTime = cols[10];
            judgedData.disToPrev = Double.parseDouble(cols[11]);
            judgedData.disToNext = Double.parseDouble(cols[12]);
            judgedData.isJudged = false;
            judgedData.isTimeFalse = false;
            judgedData.isOnlyLineCmp = false;
            judgedData.isIgnored = false;
            judgedData.gpsTimeLong = DateUtil.parseFormateTime(judgedData.gpsTime);
            judgedData.receiveTimeLong = DateUtil.parseFormateTime(judgedData.receiveTime);
            // The four flags were all reset above, so only one branch here sets a flag. Status 1
            // returns a judged record, -2 a time-invalid one, 2 falls through as line-only, and
            // any other code comes back with every flag false.
            if (judgedData.status == 1) {
                judgedData.isJudged = true;
                return judgedData;
            }
            if (judgedData.status == -2) {
                judgedData.isTimeFalse = true;
                return judgedData;
            }
            if (judgedData.status == 2) {
                judgedData.isOnlyLineCmp = true;
            }
            return judgedData;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public Set<Integer> getJudgedStatus() {
        return judgedStatus;
    }

    @Override
    public String getBusId(String logString) {
        // Reads position 2 of the line through StringParser.stringOfIndex without splitting or
        // converting the other fields.
        return StringParser.stringOfIndex(logString, 2, ',');
    }
}
