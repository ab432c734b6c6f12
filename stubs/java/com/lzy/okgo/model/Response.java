// Stand-in for OkGo's com.lzy.okgo.model.Response, which no registry serves.
package com.lzy.okgo.model;

/** The outcome of a request: the converted body, or the exception (none when the server answered an error code). */
public class Response<T> {
    private T body;
    private Throwable exception;
    private boolean successful;

    public static <T> Response<T> success(T body) {
        Response<T> response = new Response<>();
        response.body = body;
        response.successful = true;
        return response;
    }

    public static <T> Response<T> error(Throwable exception) {
        Response<T> response = new Response<>();
        response.exception = exception;
        return response;
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
