package com.calridex.bus.line.matching;

import com.calridex.Programs;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SolutionTest {
    @TempDir
    Path out;

    @Test
    void judgesEachSampleBusToTheLineItFollows() throws Exception {
        Programs.Run run = Programs.run(Solution.class, "j=" + Programs.ROUTES, "i=" + Programs.GPS, "o=" + out + "/", "r=0");
        assertEquals(0, run.exitCode(), run.output());

        // status,busId,rawLineId,judgedLine,scheduleLine
        List<String> judged = Programs.lines(out.resolve("busLineAll.log")).stream()
                .map(line -> line.split(",")[1] + "," + line.split(",")[3]).toList();
        assertEquals(List.of("B1001,101", "B2002,202", "B3003,303", "B5005,505"), judged);
        // B2002 runs line 202 but reports 101
        assertEquals(List.of("5,B2002,101,202,-"), Programs.lines(out.resolve("errorRawIdBus.log")));
        assertTrue(Programs.lines(out.resolve("record.log")).contains("totalBus:4"));
    }

    @Test
    void endsWhenNoLineParses() throws Exception {
        // the sample is in layout 0, so layout 1 reads none of its lines
        Programs.Run run = Programs.run(Solution.class, "j=" + Programs.ROUTES, "i=" + Programs.GPS, "o=" + out + "/", "r=1");
        assertEquals(0, run.exitCode(), run.output());
        assertEquals(1, Programs.lines(out.resolve("error.log")).size());
        assertEquals(List.of(), Programs.lines(out.resolve("busLineAll.log")));
    }
}
