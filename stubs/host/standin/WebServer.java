// Stand-in for the maker's web service, which can't be had: a small HTTP server on 127.0.0.1 that
// keeps the serial numbers it knows and those bound, and the firmware images of a folder (named
// <yymmdd>.iap). The app's URLs stay as written: Java's http.proxyHost and http.proxyPort point
// them here, and the server answers by path and query, the host aside.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WebServer {
    private final HttpServer server;
    private final File firmware;
    private final Set<String> known = new HashSet<>();
    private final Set<String> bound = new HashSet<>();
    private final List<String> requests = new ArrayList<>();

    public WebServer(File firmware, String... knownSerials) throws IOException {
        this.firmware = firmware;
        known.addAll(Set.of(knownSerials));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    /** The paths and queries asked for, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public boolean isBound(String serial) {
        return bound.contains(serial);
    }

    private void handle(HttpExchange exchange) throws IOException {
        synchronized (this) {
            requests.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        byte[] body;
        if (path.equals("/Eldatro_phonebluebound.php") && query.containsKey("query_sn")) {
            body = String.valueOf(state(query.get("query_sn"))).getBytes();
        } else if (path.equals("/Eldatro_phonebluebound.php") && query.containsKey("Eldatro_sn")) {
            String serial = query.get("Eldatro_sn");
            int state = state(serial);
            if (state == 100) {
                bound.add(serial);
            }
            body = String.valueOf(state).getBytes();
        } else if (path.equals("/phone_bluebound.php") && query.containsKey("bluetooth_name")) {
            body = "100".getBytes();
        } else if (path.equals("/Viss_VersionManagement.php") && query.containsKey("Version_Date")) {
            String version = query.get("Version_Date").replace("T1-", "");
            body = ("http://" + exchange.getRequestHeaders().getFirst("Host") + "/firmware/" + version + ".iap").getBytes();
        } else if (path.equals("/Viss_VersionManagement.php")) {
            body = ("T1-" + newestVersion()).getBytes();
        } else if (path.startsWith("/firmware/") && new File(firmware, path.substring(10)).isFile()) {
            body = Files.readAllBytes(new File(firmware, path.substring(10)).toPath());
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** 100 known and free, 102 bound already, 101 unknown. */
    private int state(String serial) {
        return !known.contains(serial) ? 101 : bound.contains(serial) ? 102 : 100;
    }

    private int newestVersion() {
        int newest = 0;
        String[] names = firmware.list();
        for (String name : names == null ? new String[0] : names) {
            if (name.matches("\\d{6}\\.iap")) {
                newest = Math.max(newest, Integer.parseInt(name.substring(0, 6)));
            }
        }
        return newest;
    }
}
