// Stand-in for OkGo's com.lzy.okgo.model.Response, which no registry serves.
package com.lzy.okgo.model;

/** A finished request: its converted body. */
public class Response<T> {
    private final a_2<T> result;

    public Response(a_2<T> result) {
        this.result = result;
    }

    public T body() {
        return result.a;
    }
}
