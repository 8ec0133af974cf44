/*
 * Runs the route tool Main as a separate process on the shared routes file and checks
 * routeMileage.log and updatedJson.log. It also checks how parameters may be given: as arguments,
 * from a file, or with the working folder as the default output. A run without j must be refused.
 */
package com.calridex.route.tool;

import com.calridex.Programs;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MainTest {
    @TempDir
    Path out;

    @Test
    void writesOneIncreasingMileageRowPerStation() throws Exception {
        // a default locale that writes decimal commas
        Programs.Run run = Programs.run(List.of("-Duser.language=de", "-Duser.country=DE"), Main.class, "j=" + Programs.ROUTES, "o=" + out);
        assertEquals(0, run.exitCode(), run.output());

        // Counts stations as occurrences of the "index" key: a route with three stations splits
        // into four pieces, so three.
        long stations = Programs.lines(Path.of(Programs.ROUTES)).stream()
                .mapToLong(route -> route.split("\"index\"").length - 1).sum();
        List<String> rows = Programs.lines(out.resolve("routeMileage.log"));
        assertEquals(stations, rows.size());
        Map<String, Double> last = new HashMap<>();
        for (String row : rows) {
            String[] cols = row.split(",");
            // Nine columns also catches a decimal comma from the German locale, which would split
            // a number into two fields.
            assertEquals(9, cols.length, row);
            String direction = cols[0] + "/" + cols[2];
            double mileage = Double.parseDouble(cols[6]);
            // The -1.0 default lets a direction's first row pass even at mileage 0; after it each
            // row must exceed the previous one with the same column 0 and column 2 values.
            assertTrue(mileage > last.getOrDefault(direction, -1.0), row);
            last.put(direction, mileage);
        }
        assertEquals(7, last.size());
        assertEquals(4, Programs.lines(out.resolve("updatedJson.log")).size());
    }

    @Test
    void readsItsParametersFromAFile() throws Exception {
        Path parameters = Files.write(out.resolve("parameters.txt"), List.of("j=" + Programs.ROUTES, "o=" + out.resolve("fromFile")));
        Programs.Run run = Programs.run(Main.class, parameters.toString());
        assertEquals(0, run.exitCode(), run.output());
        assertEquals(99, Programs.lines(out.resolve("fromFile/routeMileage.log")).size());
    }

    @Test
    void writesIntoTheWorkingFolderWithoutO() throws Exception {
        // The working folder is out, so j is made absolute; no o is given and the log must appear
        // in out.
        Programs.Run run = Programs.run(out.toFile(), List.of(), Main.class, "j=" + Path.of(Programs.ROUTES).toAbsolutePath());
        assertEquals(0, run.exitCode(), run.output());
        assertEquals(99, Programs.lines(out.resolve("routeMileage.log")).size());
    }

    @Test
    void refusesARunWithoutRoutesFile() throws Exception {
        Programs.Run run = Programs.run(Main.class, "o=" + out);
        assertEquals(255, run.exitCode());
        assertTrue(run.output().contains("check input args"), run.output());
    }
}
