// Stand-in for the server the editor and the shops download their filter packs from: a small HTTP
// server on loopback.
package beautycam.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers a GET of a path it serves with that file (a pack is a zip of its files, zip() makes
 * one); other paths: 404. start() points the app at it through the "download.host" setting.
 */
public class DownloadServer {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    private DownloadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static DownloadServer start() throws IOException {
        DownloadServer download = new DownloadServer();
        System.setProperty("download.host", "127.0.0.1:" + download.server.getAddress().getPort());
        return download;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("download.host");
    }

    public void serve(String path, byte[] body) {
        files.put(path, body);
    }

    /** A zip archive of the named files. */
    public static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = files.get(exchange.getRequestURI().getPath());
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
