/*
 * Checks the text records of the data package. An offline-judged line and a station arrival line
 * must both read back to the same text. A raw record must keep its device and receive times as
 * milliseconds two seconds apart. A station line missing its last field must not parse.
 */
package com.calridex.data;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;
import org.junit.jupiter.api.Test;

import java.util.Locale;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RecordsTest {
    @Test
    void offlineJudgedLineReadsBackToTheSameText() {
        // Fourteen comma-separated fields: 202 in the ninth comes back as oldLineId, and the two
        // timestamps two seconds apart give 2000 ms.
        String line = "1,B1,101,0,3,1234.5,112.600000,26.900000,202,2026-11-02 07:00:00,2026-11-02 07:00:02,34.5,65.5,18";
        OfflineJudgedBusData data = OfflineJudgedBusData.parse(line);
        Locale locale = Locale.getDefault();
        // a default locale that writes decimal commas
        Locale.setDefault(Locale.GERMANY);
        // finally restores the default locale, so the German one cannot leak into other tests
        // running in the same JVM.
        try {
            assertEquals(line, data.toString());
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("202", data.oldLineId);
        assertEquals(2000, data.receiveTime - data.deviceTime);
    }

    @Test
    void rawRecordKeepsItsTimes() {
        RawBusData data = new RawBusData("B1", "101", new GPSPoint(112.6, 26.9), "2026-11-02 07:05:00", "2026-11-02 07:05:02");
        assertEquals("07:05", data.getDeviceHourMinute());
        assertEquals(2000, data.receiveTime - data.deviceTime);
        // Coordinates print without padding, 112.6 rather than 112.600000 as in the offline-judged
        // line.
        assertEquals("B1,101,112.6,26.9,2026-11-02 07:05:00,2026-11-02 07:05:02", data.toString());
    }

    @Test
    void stationArrivalLineParsesAndAShortOneDoesNot() {
        String line = "10617,10340,0,1,107,衡阳东车站,2,2019-02-26 17:52:05,2019-02-26 17:52:07";
        Optional<StnRawData> data = StnRawData.parse(line);
        assertTrue(data.isPresent());
        assertEquals(line, data.get().toString());
        // The seventh field, 2, is read back as the station status.
        assertEquals(2, data.get().getStnStatus());

        // Eight fields instead of nine give an empty Optional rather than an exception.
        assertTrue(StnRawData.parse("10617,10340,0,1,107,衡阳东车站,2,2019-02-26 17:52:05").isEmpty());
    }
}
