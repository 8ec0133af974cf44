/*
 * Checks that Solution reports its task status to /task/commit when it is given a ds argument. A
 * local HTTP server on a free loopback port records the query of each request. The run's JVM uses
 * that server as its HTTP proxy, so the request reaches it whatever host the program names. One
 * test expects ds's status 0 back; the other adds a bad argument and expects status 1 with the
 * exception text.
 */
package com.calridex.bus.line.matching;

import com.calridex.Programs;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Serves the task server's /task/commit on this machine; the runs reach it through the JVM's
 * proxy settings, as the README's command does.
 */
class TaskStatusReportTest {
    @TempDir
    Path out;
    private HttpServer server;
    /**
     * The server's handler thread writes this list while the test thread reads it, hence a
     * thread-safe list.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    @BeforeEach
    void serve() throws Exception {
        // Port 0 lets the system choose a free port, which getAddress reads back when the proxy
        // options are built.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/task/commit", exchange -> {
            received.add(exchange.getRequestURI().getQuery());
            // A length of -1 sends no response body, and close ends the exchange so the client's
            // call returns.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    private void runWith(String... extra) throws Exception {
        // Only the plain HTTP proxy properties are set, so only http requests are routed to the
        // local server.
        List<String> proxy = List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getAddress().getPort());
        String[] args = new String[5 + extra.length];
        args[0] = "j=" + Programs.ROUTES;
        args[1] = "i=" + Programs.GPS;
        args[2] = "o=" + out + "/";
        args[3] = "r=0";
        // ds carries status 0 and an empty err_msg; the failing test expects these replaced with 1
        // and the exception text.
        args[4] = "ds={\"task_id\":7,\"status\":0,\"err_msg\":\"\"}";
        System.arraycopy(extra, 0, args, 5, extra.length);
        Programs.Run run = Programs.run(proxy, Solution.class, args);
        assertEquals(0, run.exitCode(), run.output());
    }

    @Test
    void reportsSuccess() throws Exception {
        runWith();
        assertEquals(List.of("taskStatus={\"task_id\":7,\"status\":0,\"err_msg\":\"\"}"), received);
    }

    @Test
    void reportsFailureWithTheWholeExceptionText() throws Exception {
        runWith("error=abc");
        // The quotes in the exception message reach the server escaped with backslashes inside the
        // JSON string.
        assertEquals(List.of("taskStatus={\"task_id\":7,\"status\":1,"
                + "\"err_msg\":\"java.lang.NumberFormatException: For input string: \\\"abc\\\"\"}"), received);
    }
}
