/*
 * Parses one comma-separated result line whose column layout depends on its status code in column
 * 0, and links status 8 lines to the last status 0 or 7 line. lastJudged is per-instance state.
 * Each 0 or 7 line copies its bus, line, direction, next station and distances into it, and a
 * later 8 line for the same bus copies them back. Lines must therefore be fed in file order to one
 * instance per file; sharing an instance across files would carry positions over between them.
 * Unparsable lines and status 6 lines give null.
 */
package com.calridex.data.parser.judged;

import com.github.lorvenex.common.date.DateUtil;
import com.github.lorvenex.common.string.StringParser;
import com.calridex.data.JudgedData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ParserGao implements DataParser {
    /**
     * Status codes 0, 7 and 8 are the ones this layout treats as judged; 1, 2, 4 and 5 only carry
     * times and are flagged time-invalid.
     */
    private static final Set<Integer> judgedStatus = new HashSet<>(Arrays.asList(0, 7, 8));

    /**
     * Holds the position fields of the most recent status 0 or 7 line; only changeBusData writes
     * to it, as its first argument.
     */
    JudgedData lastJudged = new JudgedData();

    @Override
    public JudgedData parse(String logString) {
        try {
            JudgedData judgedData = new JudgedData();
            judgedData.rawString = logString;
            String[] cols = StringParser.splitStrArray(logString, ',');
            judgedData.status = Integer.parseInt(cols[0]);
            judgedData.busId = cols[1];
            judgedData.lineId = cols[2];
            judgedData.isJudged = false;
            judgedData.isTimeFalse = false;
            // Status 1, 2, 4 and 5 have the receive time in column 5 and the GPS time in column 6.
            // Status 0 and 7 have direction 3, GPS time 4, next station 5, distances 6 and 7, and
            // receive time 14. Status 6 is dropped, and other codes keep only status, bus id and
            // line id.
            switch (judgedData.status) {
                case 1:
                case 2:
                case 4:
                case 5:
                    judgedData.gpsTime = cols[6];
                    judgedData.receiveTime = cols[5];
                    judgedData.isTimeFalse = true;
                    break;
                case 0:
                case 7:
                    judgedData.dir = Integer.parseInt(cols[3]);
                    judgedData.gpsTime = cols[4];
                    judgedData.nextSta = Integer.parseInt(cols[5]);
                    judgedData.isJudged = true;
                    judgedData.disToPrev = Double.parseDouble(cols[6]);
                    judgedData.disToNext = Double.parseDouble(cols[7]);
                    // Stores this line's position in lastJudged so that a later status 8 line for
                    // the same bus can reuse it.
                    changeBusData(lastJudged, judgedData);
                    judgedData.receiveTime = cols[14];
                    break;
                case 6:
                    return null;
                case 8:
                    judgedData.gpsTime = cols[6];
                    judgedData.receiveTime = cols[5];
                    judgedData.isJudged = true;
                    // The argument order is reversed here, so the new line is the one changed. If
                    // its bus id differs from lastJudged's, it is downgraded to status 1 and not
                    // judged. Example: after a 0 line for bus B1, an 8 line for B1 takes B1's
                    // direction, next station and distances, while an 8 line for B2 becomes status
                    // 1 with none of them.
                    changeBusData(judgedData, lastJudged);
                    break;
                default:
                    break;
            }
            judgedData.gpsTimeLong = DateUtil.parseFormateTime(judgedData.gpsTime);
            judgedData.receiveTimeLong = DateUtil.parseFormateTime(judgedData.receiveTime);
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
        return StringParser.stringOfIndex(logString, 2, ',');
    }

    /**
     * When needChange has status 8 and a different bus id, it is marked status 1, not judged, and
     * nothing is copied. In every other case the six position fields are copied from the second
     * argument onto the first.
     */
    private void changeBusData(JudgedData needChange, JudgedData judgedData) {
        if (needChange.status == 8) {
            if (!needChange.busId.equals(judgedData.busId)) {
                needChange.status = 1;
                needChange.isJudged = false;
                return;
            }
        }
        needChange.busId = judgedData.busId;
        needChange.lineId = judgedData.lineId;
        needChange.dir = judgedData.dir;
        needChange.nextSta = judgedData.nextSta;
        needChange.disToPrev = judgedData.disToPrev;
        needChange.disToNext = judgedData.disToNext;
    }
}
