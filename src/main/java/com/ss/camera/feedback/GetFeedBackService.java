package com.ss.camera.feedback;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Bound by the feedback screen: asks the feedback server for the replies newer than the last one
 * shown (the "time" the screen keeps in its "cache" preferences) and broadcasts them in "data".
 */
public class GetFeedBackService extends Service {

    public static final String ACTION_FEEDBACK_UPDATE = "feedback.intent.update";

    @Override
    public IBinder onBind(Intent intent) {
        final long time = getSharedPreferences("cache", MODE_PRIVATE).getLong("time", 0);
        new Thread() {
            @Override
            public void run() {
                try {
                    // the server's host is a setting ("feedback.host"), the path is the server's
                    URL url = new URL("http://" + System.getProperty("feedback.host", "203.0.113.10:8000")
                            + "/web_feedback_wallpaper/feedback/getreply.php?uid="
                            + URLEncoder.encode(FeedBackUtils.getUid(), "utf-8") + "&time=" + time);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(5000);
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String data = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
                        Intent update = new Intent(ACTION_FEEDBACK_UPDATE).putExtra("data", data);
                        LocalBroadcastManager.getInstance(GetFeedBackService.this).sendBroadcast(update);
                    }
                    connection.disconnect();
                } catch (IOException | RuntimeException e) {
                }
            }
        }.start();
        return new Binder();
    }
}
