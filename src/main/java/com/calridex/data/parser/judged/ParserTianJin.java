/*
 * Parses lines tagged "GPS" in column 0 into JudgedData, reading the status from column 10 and
 * leaving the receive time unset. lastJudged carries position fields between calls. A status 0
 * line stores its bus, line, direction, next station and distances, and a later status 1 line for
 * the same bus inherits them, so lines must be parsed in order by one instance per file. Any other
 * tag or a parse failure gives null.
 */
package com.calridex.data.parser.judged;

import com.github.lorvenex.common.date.DateUtil;
import com.github.lorvenex.common.string.StringParser;
import com.calridex.data.JudgedData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ParserTianJin implements DataParser {
    /**
     * Status 0 and 1 count as judged for this layout.
     */
    private static final Set<Integer> judgedStatus = new HashSet<>(Arrays.asList(0, 1));
    JudgedData lastJudged = new JudgedData();
    @Override
    public JudgedData parse(String logString) {
        try {
            JudgedData judgedData = new JudgedData();
            judgedData.rawString = logString;
            String[] cols = StringParser.splitStrArray(logString, ',');
            // Lines with any other first field are returned as null before any number is parsed.
            if (!cols[0].equals("GPS")) {
                return null;
            }
            judgedData.busId = cols[1];
            // Layout: 1 bus id, 2 GPS time, 10 status, 11 line id, 12 direction, 16 and 17
            // distances to the previous and next stop, 18 next station; a line needs at least 19
            // fields.
            judgedData.status = Integer.parseInt(cols[10]);
            judgedData.dir = Integer.parseInt(cols[12]);
            judgedData.lineId = cols[11];
            judgedData.gpsTime = cols[2];
            judgedData.disToPrev = Double.parseDouble(cols[16]);
            judgedData.disToNext = Double.parseDouble(cols[17]);
            judgedData.nextSta = Integer.parseInt(cols[18]);
            judgedData.isJudged = false;
            judgedData.isTimeFalse = false;

            judgedData.gpsTimeLong = DateUtil.parseFormateTime(judgedData.gpsTime);
            // Status 0 saves its position into lastJudged. Status 1 is the changed side: if its
            // bus id differs from lastJudged's it becomes status -1 and not judged, otherwise it
            // takes that bus's direction, next station and distances. Example: 0 for B1 then 1 for
            // B1 copies B1's fields, while 1 for B2 turns into -1.
            if ( judgedData.status == 0) {
                judgedData.isJudged = true;
                changeBusData(lastJudged, judgedData);
            } else if (judgedData.status == 1) {
                judgedData.isJudged = true;
                changeBusData(judgedData, lastJudged);
            }
            // Checked on its own after the branch above; status -5 marks the record time-invalid
            // without making it judged.
            if (judgedData.status == -5) {
                judgedData.isTimeFalse = true;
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
        return StringParser.stringOfIndex(logString, 2, ',');
    }
    /**
     * When needChange has status 1 and a different bus id, it is marked -1, not judged, and
     * nothing is copied. Otherwise all six position fields are copied from the second argument.
     */
    private void changeBusData(JudgedData needChange, JudgedData judgedData) {
        if (needChange.status == 1) {
            if (!needChange.busId.equals(judgedData.busId)) {
                needChange.status = -1;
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
