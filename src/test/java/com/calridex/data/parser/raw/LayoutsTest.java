/*
 * Runs Solution as a separate process on the sample GPS trace rewritten into each raw layout and
 * compares busLineAll.log with JUDGED. write rebuilds the sample row by row through a layout
 * function that gets the row index and the split columns. judge passes the routes, the input, the
 * output folder and the r layout argument, then reads the log.
 */
package com.calridex.data.parser.raw;

import com.calridex.Programs;
import com.calridex.bus.line.matching.Solution;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The sample's traces written in each raw layout give the judgement of layout 0.
 */
class LayoutsTest {
    @TempDir
    Path dir;

    /**
     * The whole expected log, line for line and in order, shared by every layout.
     */
    private static final List<String> JUDGED = List.of("8,B1001,101,101,505", "5,B2002,102,202,-", "5,B3003,303,303,-", "5,B5005,505,505,-");

    // sample columns: 0 busId, 1 lineId, 2 lon, 3 lat, 4 deviceTime, 5 receiveTime
    private Path write(String name, BiFunction<Integer, String[], String> layout) throws Exception {
        List<String> lines = new ArrayList<>();
        List<String> sample = Programs.lines(Path.of(Programs.GPS));
        for (int j = 0; j < sample.size(); j++) {
            lines.add(layout.apply(j, sample.get(j).split(",")));
        }
        return Files.write(dir.resolve(name), lines);
    }

    private List<String> judge(Path gps, String layout) throws Exception {
        // createDirectory throws if the folder already exists, so the layout's hash code gives
        // each run its own folder.
        Path out = Files.createDirectory(dir.resolve("out" + layout.hashCode()));
        Programs.Run run = Programs.run(Solution.class, "j=" + Programs.ROUTES, "i=" + gps, "o=" + out + "/", "r=" + layout);
        assertEquals(0, run.exitCode(), run.output());
        return Programs.lines(out.resolve("busLineAll.log"));
    }

    @Test
    void everyLayoutGivesTheSameJudgement() throws Exception {
        Path zao = write("zao.csv", (j, c) -> String.join(",", "1", "x", "x", c[0], c[1], "x", "x", "x", "x", "x", c[2], c[3], "x", c[4], c[5]));
        assertEquals(JUDGED, judge(zao, "1"));

        // Layout 2 writes lineId twice, in columns 2 and 8, with zeros between.
        Path result = write("result.csv", (j, c) -> String.join(",", "1", c[0], c[1], "0", "0", "0", c[2], c[3], c[1], c[4], c[5]));
        assertEquals(JUDGED, judge(result, "2"));

        // layout 3 puts the columns where the status in column 0 says; both kinds alternate here
        Path gao = write("gao.csv", (j, c) -> j % 2 == 0
                ? String.join(",", "0", c[0], c[1], "0", c[4], "1", "0", "0", c[2], c[3], "0", "0", "0", "0", c[5])
                : String.join(",", "8", c[0], c[1], c[2], c[3], c[5], c[4]));
        assertEquals(JUDGED, judge(gao, "3"));

        // The columns are reversed; the properties file names the column of each field, e.g.
        // busId=5 where busId now stands.
        Path other = write("other.csv", (j, c) -> String.join(",", c[4], c[5], c[3], c[2], c[1], c[0]));
        Path properties = Files.writeString(dir.resolve("other.properties"), "busId=5\nlineId=4\nlon=3\nlat=2\ndt=0\nrt=1\n");
        assertEquals(JUDGED, judge(other, properties.toString()));
    }

    @Test
    void refusesAMissingPropertiesFile() throws Exception {
        // An r value naming an absent file ends with exit code 255 and the argument quoted in the
        // output.
        Programs.Run run = Programs.run(Solution.class, "j=" + Programs.ROUTES, "i=" + Programs.GPS, "o=" + dir + "/", "r=missing.properties");
        assertEquals(255, run.exitCode());
        assertTrue(run.output().contains("r=missing.properties"), run.output());
    }
}
