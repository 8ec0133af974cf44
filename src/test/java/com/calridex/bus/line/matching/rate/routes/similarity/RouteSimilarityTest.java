/*
 * Parses the sample routes, builds their grid index, and checks the relation SimilarityFactory
 * reports for pairs of sample lines. The relation depends on argument order: 101 against 505 is
 * override, while the reverse is be_override. The line helper gives each CoverRoute the bus id B1.
 */
package com.calridex.bus.line.matching.rate.routes.similarity;

import com.calridex.Programs;
import com.calridex.bus.line.matching.index.PlaneIndexManager;
import com.calridex.bus.line.matching.rate.routes.rate.CoverRoute;
import com.calridex.route.tool.route.RoutesManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;

import static com.calridex.bus.line.matching.rate.routes.similarity.RouteSimilarity.Relation.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class RouteSimilarityTest {
    @TempDir
    Path dir;

    @Test
    void relationsOfTheSampleLines() {
        RoutesManager routesManager = new RoutesManager(new File(Programs.ROUTES), dir.toString());
        routesManager.parseJsonFile();
        PlaneIndexManager planeIndexManager = new PlaneIndexManager(routesManager);
        // The index is built from routesManager after the JSON is parsed, the same order
        // Programs.bus uses.
        planeIndexManager.init();
        SimilarityFactory factory = new SimilarityFactory(planeIndexManager);
        CoverRoute line101 = line(routesManager, "101"), line505 = line(routesManager, "505"), line202 = line(routesManager, "202");

        // 505 runs on the middle of 101
        assertEquals(override, factory.getSimilarity(line101, line505).getRouteRelation());
        assertEquals(be_override, factory.getSimilarity(line505, line101).getRouteRelation());
        // 202 only crosses 101
        assertEquals(separated, factory.getSimilarity(line101, line202).getRouteRelation());
        // A line compared with a second CoverRoute of itself is close_totally.
        assertEquals(close_totally, factory.getSimilarity(line101, line(routesManager, "101")).getRouteRelation());
    }

    private static CoverRoute line(RoutesManager routesManager, String lineId) {
        // get throws if the sample has no line with this id.
        CoverRoute coverRoute = new CoverRoute(routesManager.getRoute(lineId).get());
        coverRoute.setBusId("B1");
        return coverRoute;
    }
}
