// Stand-in for OkGo (com.lzy.okgo.OkGo), which no registry serves: the names the home page writes, handed on to a_2.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

/** Starts GET requests and cancels them by tag. */
public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    public static <T> GetRequest get(String url) {
        return a_2.a(url);
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public void cancelTag(Object tag) {
        a_2.a().a(tag);
    }
}
