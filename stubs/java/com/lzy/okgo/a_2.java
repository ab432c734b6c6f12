// Stand-in for OkGo (com.lzy.okgo.OkGo, obfuscated as com.lzy.okgo.a_2), which no registry serves: GETs over HttpURLConnection.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

/** Starts GET requests and cancels them by tag. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /** OkGo.get(url). */
    public static GetRequest a(String url) {
        return new GetRequest(url);
    }

    /** OkGo.getInstance(). */
    public static a_2 a() {
        return INSTANCE;
    }

    /** cancelTag(tag): the requests with this tag still in flight deliver nothing; later ones are not touched. */
    public void a(Object tag) {
        GetRequest.cancelTag(tag);
    }
}
