package com.calridex.bus.line.matching.rate.routes.compare;

import com.calridex.Programs;
import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgement;
import com.calridex.data.RawBusData;
import com.calridex.data.parser.raw.ParserRaw;
import com.calridex.route.tool.route.RoutesManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The sample's bus B1001 on line 101, compared with line 505, which runs on the middle of 101, as
 * RouteBusOn compares them.
 */
class OffJudgeDiffTest {
    @TempDir
    Path dir;

    @Test
    void countsTheMileageThatOnlyTheBestLineCovers() throws Exception {
        RoutesManager routesManager = new RoutesManager(new File(Programs.ROUTES), dir.toString());
        routesManager.parseJsonFile();
        // the ride out and the ride back
        List<RawBusData> trace = new ArrayList<>();
        // Lines are taken in file order, so the first 66 of B1001 form its two rides.
        for (String line : Programs.lines(Path.of(Programs.GPS)).stream().filter(line -> line.startsWith("B1001")).limit(66).toList()) {
            // get() requires every one of these lines to parse.
            trace.add(new ParserRaw().parseData(line).get());
        }
        ABus aBus = Programs.bus(routesManager, trace);
        // 101 is the line the bus runs. 505 is compared against it.
        BusOffJudgement best = aBus.getBusOffJudgementFactory().getOfflineJudge(aBus.getCrRates().getCoverRoute("101").get());
        BusOffJudgement challenger = aBus.getBusOffJudgementFactory().getOfflineJudge(aBus.getCrRates().getCoverRoute("505").get());

        PreferredRide rideOut = new OffDiffFactory(aBus).getOffJudgeDiff(best, challenger, ABus.getSimilarityFactory())
                .getPreferredOffJudgement().preferredRideList.get(0);
        // Out, 505 shares points 7 to 23 of 101's points 0 to 32 and takes point 39 of the ride
        // back. 101 alone covers 250 m to 1750 m, and 6249 m to its furthest 7954 m, which lies in
        // the compared section 7 to 32.
        assertEquals(PreferredRide.Level.Best_Sure, rideOut.winLevel);
        // The pair is 1500 m apart, the same length as the 250 m to 1750 m stretch named above.
        assertEquals(1705, rideOut.onlyMileage[0][0], 1);
        assertEquals(3205, rideOut.onlyMileage[0][1], 1);
    }
}
