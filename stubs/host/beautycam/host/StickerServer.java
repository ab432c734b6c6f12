// Stand-in for the server the home page and the effect shop download sticker packs from: a small
// HTTP server on loopback.
package beautycam.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Answers a GET of /sticker/NAME.zip with a pack: a zip holding the folder NAME with two PNG
 * stickers. Other paths: 404. start() points the app at it through the "sticker.host" setting.
 */
public class StickerServer {
    private final HttpServer server;

    private StickerServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StickerServer start() throws IOException {
        StickerServer stickers = new StickerServer();
        System.setProperty("sticker.host", "127.0.0.1:" + stickers.server.getAddress().getPort());
        return stickers;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status = 404;
        if (path.matches("/sticker/[a-z]+\\.zip")) {
            String pack = path.substring("/sticker/".length(), path.length() - ".zip".length());
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (int i = 1; i <= 2; i++) {
                    out.putNextEntry(new ZipEntry(pack + "/" + pack + i + ".png"));
                    BufferedImage sticker = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
                    sticker.setRGB(i, i, 0xFFFF0000);
                    ImageIO.write(sticker, "png", out);
                    out.closeEntry();
                }
            }
            body = zip.toByteArray();
            status = 200;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
