// Stand-in for OkGo's com.lzy.okgo.callback.AbsCallback, which no registry serves.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.InputStream;

/** Turns a response body into T, then hears success or failure. */
public abstract class AbsCallback<T> {
    public abstract T convertResponse(InputStream body) throws Exception;

    public void onSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
    }
}
