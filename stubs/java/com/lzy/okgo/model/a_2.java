// Stand-in for OkGo's com.lzy.okgo.model.Response (obfuscated as com.lzy.okgo.model.a_2), which no registry serves.
package com.lzy.okgo.model;

/** The outcome of a request: the converted body in a, or the exception. */
public class a_2<T> {
    public T a;
    public Throwable exception;
    public boolean success;

    /** isSuccessful(). */
    public boolean c() {
        return success;
    }
}
