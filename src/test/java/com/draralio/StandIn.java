/*
 * Starts python3 stubs/<script> with a free loopback port as its first argument and any extra
 * arguments after it, writing its combined output to target/stubs/<script>-<port>.log. The
 * constructor returns once that port accepts a connection, and close destroys the process.
 */
package com.draralio;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** A stand-in of stubs/ started on a free loopback port (its first argument); its output goes to target/stubs/. */
public final class StandIn implements AutoCloseable {
    public final int port;
    public final String url;
    public final Path log;
    private final Process process;

    public StandIn(String script, String... args) throws Exception {
        // The port is found by binding port 0 and then released, so the script binds it
        // afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        url = "http://127.0.0.1:" + port;
        List<String> command = new ArrayList<>(List.of("python3", "stubs/" + script, String.valueOf(port)));
        command.addAll(List.of(args));
        log = Files.createDirectories(Path.of("target", "stubs")).resolve(script + "-" + port + ".log");
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                // Makes up to 102 connection attempts 100 ms apart, about ten seconds, before
                // rethrowing the last IOException.
                if (i > 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
