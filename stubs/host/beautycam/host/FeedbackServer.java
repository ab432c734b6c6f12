// Stand-in for the feedback server the feedback screen posts to and asks for replies: a small
// HTTP server on loopback.
package beautycam.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the body of each POST to .../insertdb_back.php (the feedback as JSON) and answers a GET of
 * .../getreply.php?uid=..&time=.. with the replies it holds that are newer than time: a JSON array,
 * newest first, of {content, time ("yyyy-MM-dd HH:mm:ss"), timestamp (ms)}. Other paths: 404.
 * start() points the app at it through the "feedback.host" setting.
 */
public class FeedbackServer {
    private static final String PATH = "/web_feedback_wallpaper/feedback/";

    public final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    private final List<JSONObject> replies = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final HttpServer server;

    private FeedbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static FeedbackServer start() throws IOException {
        FeedbackServer feedback = new FeedbackServer();
        System.setProperty("feedback.host", "127.0.0.1:" + feedback.server.getAddress().getPort());
        return feedback;
    }

    public void stop() {
        server.stop(0);
    }

    /** The server's staff answer: a reply the app receives when it next asks. */
    public void reply(String content) throws JSONException {
        long timestamp = System.currentTimeMillis() + replies.size();
        replies.add(0, new JSONObject().put("content", content).put("timestamp", timestamp)
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp))));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = new byte[0];
        int status = 200;
        if (path.equals(PATH + "insertdb_back.php") && exchange.getRequestMethod().equals("POST")) {
            posts.add(new String(read(exchange.getRequestBody()), "UTF-8"));
        } else if (path.equals(PATH + "getreply.php")) {
            long time = Long.parseLong(query(exchange, "time", "0"));
            JSONArray newer = new JSONArray();
            synchronized (replies) {
                for (JSONObject reply : replies) {
                    if (reply.optLong("timestamp") > time) {
                        newer.put(reply);
                    }
                }
            }
            body = newer.toString().getBytes("UTF-8");
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String query(HttpExchange exchange, String name, String otherwise) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return otherwise;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
