package com.cysarel.http.toolbox;

import com.cysarel.http.NetworkResponse;
import com.cysarel.http.Response;

/**
 * A GET request for a URL: the subclass parses the body on a worker thread; the result goes to
 * the listener, a failure to the error listener, both on the main looper.
 */
public abstract class BaseRequest<T> {

    private final String url;
    private final Response.ResponseListener<T> listener;
    private final Response.ResponseErrorListener errorListener;

    public BaseRequest(String url, Response.ResponseListener<T> listener, Response.ResponseErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Runs on the worker thread, so it may do slow work such as decoding but must not touch views;
     * unusable bodies should become Response.error.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Called by the RequestQueue on its worker thread. */
    public final Response<T> parse(NetworkResponse response) {
        return parseNetworkResponse(response);
    }

    /** Called by the RequestQueue on the main looper. */
    public final void deliver(Response<T> response) {
        // Each response goes to exactly one of the two listeners, chosen by whether it carries an
        // error.
        if (response.isSuccess()) {
            listener.onResponse(response.result);
        } else {
            errorListener.onErrorResponse(response.error);
        }
    }
}
