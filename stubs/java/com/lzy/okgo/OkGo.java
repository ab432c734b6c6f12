// Stand-in for OkGo (com.lzy.okgo.OkGo), which no registry serves: GETs over HttpURLConnection.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

/** Starts GET requests and cancels them by tag. */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** The requests with this tag still in flight deliver nothing; later ones are not touched. */
    public void cancelTag(Object tag) {
        GetRequest.cancelTag(tag);
    }
}
