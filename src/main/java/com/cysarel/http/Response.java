/*
 * Holds either a parsed result with its cache entry or a RequestError, built only through success
 * or error, so exactly one side is set. isSuccess checks only that error is null, so a success
 * whose result is null still counts as a success.
 */
package com.cysarel.http;

/**
 * A parsed result or an error, as a request's parseNetworkResponse returns it.
 */
public class Response<T> {

    public interface ResponseListener<T> {
        void onResponse(T response);
    }

    public interface ResponseErrorListener {
        void onErrorResponse(RequestError error);
    }

    public final T result;
    public final Object cacheEntry;
    public final RequestError error;

    private Response(T result, Object cacheEntry, RequestError error) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Object cacheEntry) {
        return new Response<T>(result, cacheEntry, null);
    }

    public static <T> Response<T> error(RequestError error) {
        return new Response<T>(null, null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
