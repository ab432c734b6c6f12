// Stand-in for OkGo's com.lzy.okgo.request.GetRequest, which no registry serves.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** A GET request: execute runs it on a worker thread and hands the result to the callback on the main thread. */
public class GetRequest<T> {
    /** The requests started and not yet delivered: the only ones a cancel reaches. */
    private static final Set<GetRequest<?>> IN_FLIGHT = Collections.synchronizedSet(new HashSet<GetRequest<?>>());
    private final String url;
    private Object tag;
    private volatile boolean cancelled;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    /** Marks the requests in flight with this tag, so that they deliver nothing. */
    public static void cancelTag(Object tag) {
        synchronized (IN_FLIGHT) {
            for (GetRequest<?> request : IN_FLIGHT) {
                // This only sets a flag. The worker thread still finishes the download and
                // convertResponse, and only delivery is skipped. OkGo's own cancelTag cancels the
                // underlying OkHttp calls instead.
                if (tag != null && tag.equals(request.tag)) request.cancelled = true;
            }
        }
    }

    public void execute(final AbsCallback<T> callback) {
        IN_FLIGHT.add(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                T body = null;
                Throwable exception = null;
                boolean successful = false;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // These timeouts are fixed here, and this stub offers no way to change them.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        if (callback instanceof FileCallback) {
                            ((FileCallback) callback).contentLength = connection.getContentLengthLong();
                        }
                        InputStream in = connection.getInputStream();
                        try {
                            body = callback.convertResponse(in);
                        } finally {
                            in.close();
                        }
                        successful = true;
                    }
                } catch (Throwable t) {
                    exception = t;
                } finally {
                    if (connection != null) connection.disconnect();
                }
                final Response<T> response = successful ? Response.success(body) : Response.<T>error(exception);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        IN_FLIGHT.remove(GetRequest.this);
                        if (cancelled) return;
                        if (response.isSuccessful()) callback.onSuccess(response);
                        else callback.onError(response);
                    }
                });
            }
        }).start();
    }
}
