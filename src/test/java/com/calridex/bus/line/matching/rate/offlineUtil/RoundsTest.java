package com.calridex.bus.line.matching.rate.offlineUtil;

import cn.net.lanvador.alg.wencan.geometry.GPSPoint;
import com.calridex.Programs;
import com.calridex.bus.line.matching.data.ABus;
import com.calridex.data.RawBusData;
import com.calridex.route.tool.route.RoutesManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Rides of a bus on a straight line, 112.60 to 112.64 east and back, judged as BusDispatcher does.
 */
class RoundsTest {
    @TempDir
    Path dir;

    private final List<RawBusData> trace = new ArrayList<>();
    /**
     * The shared clock means the order of point and ride calls sets every timestamp.
     */
    private LocalDateTime time = LocalDateTime.of(2026, 11, 2, 7, 0);

    private void point(double lon, double lat) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The receive time is two seconds after the device time, so no point counts as received
        // late.
        trace.add(new RawBusData("B1", "9", new GPSPoint(lon, lat), time.format(format), time.plusSeconds(2).format(format)));
        time = time.plusSeconds(50);
    }

    // one ride, a point about every 200 m
    private void ride(boolean east) {
        // 21 points, 0.0021 degrees (about 208 m) apart, span 0.042 degrees, about 4.2 km, over
        // 1000 s of device time.
        for (int j = 0; j <= 20; j++) {
            point(east ? 112.60 + 0.0021 * j : 112.642 - 0.0021 * j, 26.9);
        }
        // five minutes at the terminal
        time = time.plusMinutes(5);
    }

    private BusOffJudgement judge() throws Exception {
        StringBuilder east = new StringBuilder(), west = new StringBuilder(), stations = new StringBuilder(), back = new StringBuilder();
        // Fifteen road points 0.003 degrees apart span the same 0.042 degrees as a ride, with west
        // being east reversed.
        for (int j = 0; j <= 14; j++) {
            String sep = j == 0 ? "" : ",";
            east.append(sep).append(String.format("{\"lon\":%.3f,\"lat\":26.9}", 112.60 + 0.003 * j));
            west.append(sep).append(String.format("{\"lon\":%.3f,\"lat\":26.9}", 112.642 - 0.003 * j));
        }
        // Eight stations, one every 0.006 degrees; the back direction starts at the eastern end,
        // with names running from S7 down to S0 and indices counting up from 1.
        for (int j = 0; j <= 7; j++) {
            String sep = j == 0 ? "" : ",";
            stations.append(sep).append(String.format("{\"index\":%d,\"name\":\"S%d\",\"lon\":%.3f,\"lat\":26.9}", j + 1, j, 112.60 + 0.006 * j));
            back.append(sep).append(String.format("{\"index\":%d,\"name\":\"S%d\",\"lon\":%.3f,\"lat\":26.9}", j + 1, 7 - j, 112.642 - 0.006 * j));
        }
        // Both directions run from 06:00 to 22:00, and the whole line is one JSON object on one
        // line.
        Path json = Files.writeString(dir.resolve("routes.json"), "{\"number\":\"9\",\"name\":\"9\",\"start1\":\"06:00\",\"end1\":\"22:00\","
                + "\"start2\":\"06:00\",\"end2\":\"22:00\",\"routes1\":[" + east + "],\"routes2\":[" + west + "],"
                + "\"stations1\":[" + stations + "],\"stations2\":[" + back + "]}\n");
        RoutesManager routesManager = new RoutesManager(json.toFile(), dir.toString());
        routesManager.parseJsonFile();
        ABus aBus = Programs.bus(routesManager, trace);
        return aBus.getBusOffJudgementFactory().getOfflineJudge(aBus.getCrRates().getCoverRoute("9").get());
    }

    @Test
    void everyTwoJoinedGapsMakeARound() throws Exception {
        ride(true);
        ride(false);
        ride(true);
        ride(false);
        ride(true);
        BusOffJudgement judgement = judge();
        // The five rides count fully; the four joins between them count as half rounds, and every
        // two joins make one round, giving 4 / 2 = 2.
        assertEquals(5, judgement.getRoundNum(Rounds.RoundMode.INTEGRITY));
        assertEquals(4, judgement.getRoundNum(Rounds.RoundMode.HALF_ROUND));
        assertEquals(2, judgement.getRoundNum(Rounds.RoundMode.A_ROUND));
    }

    @Test
    void aLongDetourSplitsTheRounds() throws Exception {
        ride(true);
        ride(false);
        ride(true);
        // 25 minutes driving about 1 km north of the line
        for (int j = 0; j < 30; j++) {
            // Thirty points about 1.1 km north, sweeping back and forth over ten positions, add 25
            // minutes off the line between the third and fourth ride.
            point(112.642 - 0.0021 * (j % 10), 26.91);
        }
        ride(false);
        ride(true);
        BusOffJudgement judgement = judge();
        // With the detour between rides three and four, three half rounds remain and only one full
        // round.
        assertEquals(5, judgement.getRoundNum(Rounds.RoundMode.INTEGRITY));
        assertEquals(3, judgement.getRoundNum(Rounds.RoundMode.HALF_ROUND));
        assertEquals(1, judgement.getRoundNum(Rounds.RoundMode.A_ROUND));
    }

    @Test
    void aRideCountsInServiceOnlyUntilTheLastBus() throws Exception {
        // 21:50 to 22:06, and the last bus leaves at 22:00
        time = LocalDateTime.of(2026, 11, 2, 21, 50);
        ride(true);
        BusOffJudgement judgement = judge();
        // The ride's points run from 21:50 to 22:06:40, and only 21:50 to 22:00 falls in service,
        // which is 600 seconds.
        assertEquals(600, BusOffJudgement.periodInServiceTime(judgement.getDirJudges().get(0), judgement.coverRoute));
    }
}
