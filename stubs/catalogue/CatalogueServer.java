// Stands in for the three web game catalogues (GamePix, AtMe, GameZop): a loopback HTTP server answering GET /HOST/PATH from a data file per catalogue, in that API's format.
package catalogue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public final class CatalogueServer {
    /** Request path (host, then path; the query is ignored) to the data file that answers it. */
    private static final Map<String, String> FILES = Map.of(
            "/games.gamepix.com/games", "gamepix.json",
            "/games.atmegame.com/partner/api/gapi/index.php/api/partner", "atmegame.json",
            "/pub.gamezop.com/v3/games", "gamezop.json");
    private static HttpServer server;

    private CatalogueServer() {
    }

    /** Starts serving the files of dataDir on an ephemeral loopback port; returns "http://ADDRESS:PORT". */
    public static synchronized String start(File dataDir) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String file = FILES.get(exchange.getRequestURI().getPath());
            byte[] body = file != null ? Files.readAllBytes(new File(dataDir, file).toPath())
                    : "not found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type",
                    (file != null ? "application/json" : "text/plain") + "; charset=utf-8");
            exchange.sendResponseHeaders(file != null ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }
}
