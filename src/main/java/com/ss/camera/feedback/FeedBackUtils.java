package com.ss.camera.feedback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feedback screen's helpers. Replies from the server and the saved history are JSON arrays of
 * objects with "content", "time" and "timestamp" (the history also keeps "type").
 */
public class FeedBackUtils {

    /** The device's id, the same on every call: built from the device's build facts. */
    public static String getUid() {
        String facts = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        return UUID.nameUUIDFromBytes(facts.getBytes()).toString();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The saved conversation: each entry as it was shown, the replies already seen. */
    public static List<FeedBackMessage> parseHistory(String json) {
        return parse(json, true);
    }

    /** New replies from the server: unread. */
    public static List<FeedBackMessage> parseMessages(String json) {
        return parse(json, false);
    }

    private static List<FeedBackMessage> parse(String json, boolean history) {
        List<FeedBackMessage> messages = new ArrayList<FeedBackMessage>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                FeedBackMessage message = new FeedBackMessage();
                message.content = item.optString("content");
                message.time = item.optString("time");
                message.timestamp = item.optLong("timestamp");
                message.type = history ? item.optInt("type") : 1;
                message.read = history;
                messages.add(message);
            }
        } catch (JSONException e) {
        }
        return messages;
    }

    public static JSONArray toJsonArray(List<FeedBackMessage> messages) {
        JSONArray array = new JSONArray();
        try {
            for (FeedBackMessage message : messages) {
                JSONObject item = new JSONObject();
                item.put("content", message.content);
                item.put("time", message.time);
                item.put("timestamp", message.timestamp);
                item.put("type", message.type);
                array.put(item);
            }
        } catch (JSONException e) {
        }
        return array;
    }
}
