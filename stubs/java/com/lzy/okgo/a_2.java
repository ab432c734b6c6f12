// Stand-in for OkGo (com.lzy.okgo.OkGo, obfuscated as com.lzy.okgo.a_2), which no registry serves: GETs over HttpURLConnection.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Starts GET requests and cancels them by tag. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final Set<Object> cancelledTags = Collections.synchronizedSet(new HashSet<Object>());

    /** OkGo.get(url). */
    public static GetRequest a(String url) {
        return new GetRequest(url);
    }

    /** OkGo.getInstance(). */
    public static a_2 a() {
        return INSTANCE;
    }

    /** cancelTag(tag): a request with this tag that has not yet delivered its result delivers nothing. */
    public void a(Object tag) {
        if (tag != null) cancelledTags.add(tag);
    }

    /** True when the tag was cancelled; the mark is used up by the request that reads it. */
    public boolean isCancelled(Object tag) {
        return tag != null && cancelledTags.remove(tag);
    }
}
