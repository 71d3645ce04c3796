package com.evnonex.newscreen;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Serves stubs/promo on a free loopback port, with the icon URLs pointed at this server.
 */
class PromoServer implements AutoCloseable {
    private final HttpServer server;

    PromoServer() throws IOException {
        // Port 0 lets the system pick a free port; baseUrl reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path's leading slash does not make it absolute here: Paths.get joins it
            // under stubs/promo, so "/a.json" maps to stubs/promo/a.json.
            Path file = Paths.get("stubs/promo", exchange.getRequestURI().getPath());
            if (!Files.isRegularFile(file)) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            if (file.toString().endsWith(".json")) {
                body = new String(body, "UTF-8").replace("http://127.0.0.1:8089/", baseUrl()).getBytes("UTF-8");
            }
            // The length is taken after the rewrite, because the real port's digits can change the
            // byte count.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
