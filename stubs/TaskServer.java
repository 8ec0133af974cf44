// Stand-in for the task server that receives task statuses (GET /task/commit?taskStatus=<json>),
// which can't be had here. It listens on 127.0.0.1 only, appends each status it receives to the
// given file as one JSON line, prints it, and answers 200.
// Start: java stubs/TaskServer.java <port> <file>
// Solution reaches it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class TaskServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path file = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/task/commit", exchange -> {
            // getQuery() undoes the percent-encoding; taskStatus is the only parameter
            String query = exchange.getRequestURI().getQuery();
            String prefix = "taskStatus=";
            int code = 400;
            if (query != null && query.startsWith(prefix)) {
                String status = query.substring(prefix.length());
                synchronized (TaskServer.class) {
                    Files.writeString(file, status + "\n", StandardCharsets.UTF_8,
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    System.out.println(status);
                }
                code = 200;
            }
            byte[] body = (code == 200 ? "ok" : "no taskStatus").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("task server stand-in listening on 127.0.0.1:" + port + ", recording to " + file);
    }
}
