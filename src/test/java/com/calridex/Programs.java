package com.calridex;

import com.calridex.bus.line.matching.data.ABus;
import com.calridex.bus.line.matching.index.PlaneIndexManager;
import com.calridex.bus.line.matching.rate.offlineUtil.BusOffJudgement;
import com.calridex.bus.line.matching.rate.routes.similarity.SimilarityFactory;
import com.calridex.data.RawBusData;
import com.calridex.route.tool.route.RoutesManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts a program's main in a JVM of its own, as a user starts it: both programs keep their
 * arguments in static fields and end some runs with System.exit. Also sets up one bus as Solution does.
 */
public final class Programs {
    public static final String ROUTES = "src/test/resources/sample/routes.json";
    public static final String GPS = "src/test/resources/sample/gps.csv";

    /** Exit code and console output of a run; the exit code is null when the run did not end in time. */
    public record Run(Integer exitCode, String output) {
    }

    public static Run run(List<String> jvmOptions, Class<?> main, String... args) throws IOException, InterruptedException {
        return run(null, jvmOptions, main, args);
    }

    /** Runs in the given working folder; null is the current one. */
    public static Run run(File folder, List<String> jvmOptions, Class<?> main, String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        // The child uses the same Java and class path as the test JVM, so it sees the compiled
        // tests and their dependencies.
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        // JVM options must come before -cp and the main class. After them, they would be passed to
        // main as arguments.
        command.addAll(jvmOptions);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(main.getName());
        command.addAll(List.of(args));
        File output = File.createTempFile("run", ".txt");
        // The file is removed when the test JVM exits.
        output.deleteOnExit();
        // Output goes to a file rather than a pipe, so a talkative run cannot block on a full
        // pipe. Stderr is merged into the same file.
        Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true).redirectOutput(output).start();
        // A run still going after 60 s is killed and reported with a null exit code.
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        if (!ended) {
            // Waits until the killed process has ended, so its output file is complete before it
            // is read.
            process.destroyForcibly().waitFor();
        }
        // The output is read even after a kill, so a timed-out run still shows what it printed.
        return new Run(ended ? process.exitValue() : null, Files.readString(output.toPath(), StandardCharsets.UTF_8));
    }

    public static Run run(Class<?> main, String... args) throws IOException, InterruptedException {
        return run(List.of(), main, args);
    }

    public static List<String> lines(Path file) throws IOException {
        return Files.readAllLines(file, StandardCharsets.UTF_8);
    }

    /** A bus set up as BusDispatcher sets one up: the routes' grid index first, then the bus's trace. */
    public static ABus bus(RoutesManager routesManager, List<RawBusData> trace) {
        // Order matters here. The grid index is built and initialised before the factory and
        // ABus's static setup take it, and both are set before the bus is built.
        PlaneIndexManager planeIndexManager = new PlaneIndexManager(routesManager);
        planeIndexManager.init();
        SimilarityFactory similarityFactory = new SimilarityFactory(planeIndexManager);
        ABus.setStaticStruct(planeIndexManager, routesManager, similarityFactory);
        // These are static calls and are repeated for every bus built in this JVM.
        BusOffJudgement.initRoundMode();
        ABus aBus = new ABus(trace, planeIndexManager, routesManager, similarityFactory);
        aBus.init();
        return aBus;
    }
}
