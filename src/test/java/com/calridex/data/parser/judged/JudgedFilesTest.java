/*
 * Checks how judged output files are told apart and read into JudgedData. The file helper writes
 * one sample line ten times to a temporary file. DataBelong then classifies that file both as a
 * format name and as a parser, and gives null for the raw GPS line. Each of the four parsers reads
 * its own line, checked through assertFields and its getBusId, while ParserGao and ParserZao
 * return null for each other's line. ParserGao keeps state across calls, so the last test parses a
 * full line before the status-8 line that depends on it.
 */
package com.calridex.data.parser.judged;

import com.calridex.data.JudgedData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JudgedFilesTest {
    @TempDir
    Path dir;

    /**
     * By the assertions, GAO carries status in column 0, busId in 1, lineId in 2, dir in 3,
     * gpsTime in 4, nextSta in 5 and the two distances in 6 and 7; the x columns feed no checked
     * field.
     */
    private static final String GAO = "0,G1,101,1,2026-11-02 07:00:00,4,50.5,80.25,112.6,26.9,x,x,x,x,2026-11-02 07:00:02";
    /**
     * ZAO moves the fields: status 0, busId 3, lineId 4, dir 6, nextSta 7, mileage 9, and the
     * distances at the end in 15 and 16.
     */
    private static final String ZAO = "1,x,x,Z1,101,x,0,3,x,1234.5,112.6,26.9,x,2026-11-02 07:00:00,2026-11-02 07:00:02,40.5,60.25";
    private static final String RAW = "B1001,101,112.560000,26.900000,2026-11-02 07:00:00,2026-11-02 07:00:02";

    /**
     * Ten identical lines, so whichever of the first lines the format check reads, it sees the
     * same layout.
     */
    private File file(String name, String line) throws Exception {
        return Files.write(dir.resolve(name), Collections.nCopies(10, line)).toFile();
    }

    @Test
    void tellsAFileFormatFromItsFirstLines() throws Exception {
        assertEquals("gao", DataBelong.dataFormat(file("gao.csv", GAO)));
        assertEquals("zao", DataBelong.dataFormat(file("zao.csv", ZAO)));
        assertNull(DataBelong.dataFormat(file("raw.csv", RAW)));
        assertInstanceOf(ParserGao.class, DataBelong.dataParser(file("gao.csv", GAO)));
        assertInstanceOf(ParserZao.class, DataBelong.dataParser(file("zao.csv", ZAO)));
        assertNull(DataBelong.dataParser(file("raw.csv", RAW)));
    }

    private static void assertFields(JudgedData data, String busId, int status, int dir, int nextSta, double disToPrev, double disToNext) {
        assertEquals(busId, data.busId);
        assertEquals("101", data.lineId);
        assertEquals(status, data.status);
        assertEquals(dir, data.dir);
        assertEquals(nextSta, data.nextSta);
        assertEquals(disToPrev, data.disToPrev);
        assertEquals(disToNext, data.disToNext);
    }

    @Test
    void eachParserReadsItsLineAndItsBusId() {
        DataParser gao = new ParserGao();
        JudgedData data = gao.parse(GAO);
        assertFields(data, "G1", 0, 1, 4, 50.5, 80.25);
        assertEquals("2026-11-02 07:00:00", data.gpsTime);
        assertTrue(data.isJudged);
        assertEquals(data.busId, gao.getBusId(GAO));

        DataParser zao = new ParserZao();
        data = zao.parse(ZAO);
        assertFields(data, "Z1", 1, 0, 3, 40.5, 60.25);
        assertEquals(1234.5, data.mileage);
        assertTrue(data.isJudged);
        assertEquals(data.busId, zao.getBusId(ZAO));

        // Base layout: busId 1, dir 3, nextSta 4, distances 11 and 12; this parser sets
        // isOnlyLineCmp.
        String base = "2,B1,101,1,5,987.5,112.600000,26.900000,101,2026-11-02 07:00:00,2026-11-02 07:00:02,30.5,70.25,18";
        DataParser parserBase = new ParserBase();
        data = parserBase.parse(base);
        assertFields(data, "B1", 2, 1, 5, 30.5, 70.25);
        assertTrue(data.isOnlyLineCmp);
        assertEquals(data.busId, parserBase.getBusId(base));

        // TianJin puts busId after a leading tag, status in 10, lineId 11, dir 12, distances 16
        // and 17 and nextSta last in 18.
        String tianJin = "GPS,T1,2026-11-02 07:00:00,x,x,x,x,x,x,x,0,101,1,x,x,x,30.5,70.25,4";
        DataParser parserTianJin = new ParserTianJin();
        data = parserTianJin.parse(tianJin);
        assertFields(data, "T1", 0, 1, 4, 30.5, 70.25);
        assertEquals(data.busId, parserTianJin.getBusId(tianJin));

        assertNull(zao.parse(GAO));
        assertNull(gao.parse(ZAO));
    }

    @Test
    void gaoStatus8TakesItsPositionFromTheLastJudgedLineOfTheSameBus() {
        ParserGao parser = new ParserGao();
        parser.parse(GAO);
        // A short status-8 line: dir, nextSta and distances come from the earlier G1 line, while
        // gpsTime is taken from the last column, the earlier of its two times.
        JudgedData same = parser.parse("8,G1,101,112.6,26.9,2026-11-02 07:00:32,2026-11-02 07:00:30");
        assertFields(same, "G1", 8, 1, 4, 50.5, 80.25);
        assertEquals("2026-11-02 07:00:30", same.gpsTime);
        assertTrue(same.isJudged);

        // G2 has no earlier judged line, so the status falls back to 1, isJudged stays false and
        // nextSta is 0.
        JudgedData other = parser.parse("8,G2,101,112.6,26.9,2026-11-02 07:00:32,2026-11-02 07:00:30");
        assertEquals(1, other.status);
        assertFalse(other.isJudged);
        assertEquals(0, other.nextSta);
    }
}
