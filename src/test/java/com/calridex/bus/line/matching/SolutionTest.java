/*
 * Runs the Solution program in a JVM of its own on the sample routes and GPS files, then checks
 * the log files it writes into a temporary folder. Each test changes the input: a parameter file,
 * no output folder, an extra line without stations, a record layout that reads nothing, and
 * made-up traces that each lack a line for a different reason. Every run must exit with code 0.
 * When it does not, the run's console output becomes the failure message.
 */
package com.calridex.bus.line.matching;

import com.calridex.Programs;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SolutionTest {
    /**
     * JUnit creates a fresh, empty folder for each test, so log files from one test never show up
     * in another.
     */
    @TempDir
    Path out;

    @Test
    void judgesEachSampleBusToTheLineItFollows() throws Exception {
        // one argument naming a file of tag=value lines
        Path parameters = Files.write(out.resolve("parameters.txt"),
                List.of("j=" + Programs.ROUTES, "i=" + Programs.GPS, "o=" + out + "/", "r=0"));
        // a default locale that writes decimal commas
        Programs.Run run = Programs.run(List.of("-Duser.language=de", "-Duser.country=DE"), Solution.class, parameters.toString());
        assertEquals(0, run.exitCode(), run.output());

        // status,busId,rawLineId,judgedLine,scheduleLine
        List<String> judged = Programs.lines(out.resolve("busLineAll.log")).stream()
                .map(line -> line.split(",")[1] + "," + line.split(",")[3]).toList();
        // Each line contributes its busId and judgedLine fields, in file order, one line for each
        // sample bus.
        assertEquals(List.of("B1001,101", "B2002,202", "B3003,303", "B5005,505"), judged);
        // B2002 runs line 202 but reports 102
        assertEquals(List.of("5,B2002,102,202,-"), Programs.lines(out.resolve("errorRawIdBus.log")));
        // Each line pairs the reported line id with the judged one, here 102 judged as 202.
        assertEquals(List.of("102,202"), Programs.lines(out.resolve("errorRawLineId.log")));
        // The file must hold four lines, as many as there are judged buses.
        assertEquals(4, Programs.lines(out.resolve("idMap.log")).size());
        // containsAll only requires these two lines, ignoring their order and any other lines in
        // record.log.
        assertTrue(Programs.lines(out.resolve("record.log")).containsAll(List.of("totalBus:4", "busLineOnly:4,1.0000")));
        assertTrue(Programs.lines(out.resolve("matchingRate.log")).contains("B3003,303|1.0000|1.0000|1.0000,"));
    }

    @Test
    void writesIntoTheWorkingFolderWithoutO() throws Exception {
        // Without o the logs go to the working folder. The run therefore starts in the temporary
        // folder, and j and i are made absolute, since relative paths would resolve against that
        // folder.
        Programs.Run run = Programs.run(out.toFile(), List.of(), Solution.class,
                "j=" + Path.of(Programs.ROUTES).toAbsolutePath(), "i=" + Path.of(Programs.GPS).toAbsolutePath(), "r=0");
        assertEquals(0, run.exitCode(), run.output());
        // The file must hold four lines, one for each sample bus.
        assertEquals(4, Programs.lines(out.resolve("busLineAll.log")).size());
    }

    @Test
    void ratesALineWithoutStationsByItsRoad() throws Exception {
        // line 101's road once more, as line 909 without stations
        List<String> routes = new ArrayList<>(Programs.lines(Path.of(Programs.ROUTES)));
        routes.add(routes.get(0).replace("\"101\"", "\"909\"").replaceAll(",\"stations[12]\":\\[[^]]*]", ""));
        // The copy is appended, so the file holds every sample line plus 909.
        Path json = Files.write(out.resolve("routes.json"), routes);
        Programs.Run run = Programs.run(Solution.class, "j=" + json, "i=" + Programs.GPS, "o=" + out + "/", "r=0");
        assertEquals(0, run.exitCode(), run.output());
        String rates = Files.readString(out.resolve("matchingRate.log"));
        // B1001 covers all of 909's road, and no rate is lost
        assertTrue(rates.contains(",909|1.0000|1.0000|1.0000,"), rates);
        // No rate anywhere in the file may print as NaN, which is how Java prints a double
        // division of zero by zero.
        assertFalse(rates.contains("NaN"), rates);
    }

    @Test
    void endsWhenNoLineParses() throws Exception {
        // the sample is in layout 0, so layout 1 reads none of its lines
        Programs.Run run = Programs.run(Solution.class, "j=" + Programs.ROUTES, "i=" + Programs.GPS, "o=" + out + "/", "r=1");
        // A run in which no GPS line parses still exits with 0. It leaves one line in error.log
        // and an empty busLineAll.log.
        assertEquals(0, run.exitCode(), run.output());
        assertEquals(1, Programs.lines(out.resolve("error.log")).size());
        assertEquals(List.of(), Programs.lines(out.resolve("busLineAll.log")));
    }

    /**
     * Moves a timestamp six hours back: 07:00:00 becomes 01:00:00, and 03:00:00 becomes 21:00:00
     * of the previous day.
     */
    private static String earlier(String time) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return LocalDateTime.parse(time, format).minusHours(6).format(format);
    }

    @Test
    void tellsWhyABusHasNoLine() throws Exception {
        // Three made-up buses are built from B1001's points, each set up so that it gets a
        // different status in busLineAll.log.
        List<String> far = new ArrayList<>(), night = new ArrayList<>(), part = new ArrayList<>();
        for (String line : Programs.lines(Path.of(Programs.GPS))) {
            // Each column comes back in the order busId, rawLineId, lon, lat, device time, receive
            // time, as the joins below rebuild them.
            String[] c = line.split(",");
            if (!c[0].equals("B1001")) {
                continue;
            }
            double lon = Double.parseDouble(c[2]);
            // Half a degree east, about 50 km at this latitude, moves every point of B9001 away
            // from the sample lines.
            far.add(String.join(",", "B9001", c[1], String.valueOf(lon + 0.5), c[3], c[4], c[5]));
            // six hours earlier, before the first buses
            night.add(String.join(",", "B9002", c[1], c[2], c[3], earlier(c[4]), earlier(c[5])));
            // the western 60 % of line 101 only
            if (lon < 112.608) {
                part.add(String.join(",", "B9003", c[1], c[2], c[3], c[4], c[5]));
            }
        }
        // The three traces go into one file in the order B9001, B9002, B9003, the same order the
        // assertion expects in busLineAll.log.
        far.addAll(night);
        far.addAll(part);
        Path gps = Files.write(out.resolve("gps.csv"), far);
        Programs.Run run = Programs.run(Solution.class, "j=" + Programs.ROUTES, "i=" + gps, "o=" + out + "/", "r=0");
        assertEquals(0, run.exitCode(), run.output());
        // NO_ROUTE_PLANE_INDEX, NOT_OPERATING, NO_CANDIDATE
        assertEquals(List.of("-2,B9001,101,-,-", "-1,B9002,101,-,-", "0,B9003,101,-,-"), Programs.lines(out.resolve("busLineAll.log")));
    }
}
