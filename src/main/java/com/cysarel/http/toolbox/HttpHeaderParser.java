package com.cysarel.http.toolbox;

import com.cysarel.http.NetworkResponse;

/**
 * The stack keeps no HTTP cache: a response's cache entry is just the headers it came with.
 */
public class HttpHeaderParser {

    /**
     * Hands back the same headers object the response holds; nothing is copied.
     */
    public static Object parseCacheHeaders(NetworkResponse response) {
        return response.headers;
    }
}
