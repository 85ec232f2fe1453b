// Stand-in for the box vendor's native DLNA stack (com.selnelor.dlna.dmp, not to be had): only the members
// MediaServer and MediaEntry call, plus serve(folder), which makes a folder one media server on this machine
// (its files served over HTTP on 127.0.0.1, as a media server serves its content).
package com.selnelor.dlna.dmp;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DMPNative {
    private static final DMPNative instance = new DMPNative();

    final List<Server> servers = new ArrayList<Server>();

    static class Server {
        String uuid;
        File folder;
        int port;
    }

    public static DMPNative a() {
        return instance;
    }

    public static void serve(final File folder) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            }
            exchange.close();
        });
        http.start();
        Server server = new Server();
        server.uuid = "uuid:" + UUID.nameUUIDFromBytes(folder.getAbsolutePath().getBytes());
        server.folder = folder;
        server.port = http.getAddress().getPort();
        instance.servers.add(server);
    }
}
