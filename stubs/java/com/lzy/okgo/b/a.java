// Stand-in for OkGo's AbsCallback (obfuscated as com.lzy.okgo.b.a), which no registry serves.
package com.lzy.okgo.b;

import com.lzy.okgo.model.a_2;

import java.io.InputStream;

/** Turns a response body into T, then hears success (a) or failure (b). */
public abstract class a<T> {
    public abstract T convertResponse(InputStream body) throws Exception;

    /** onSuccess. */
    public void a(a_2<T> response) {
    }

    /** onError. */
    public void b(a_2<T> response) {
    }
}
