package com.cysarel.http;

import java.util.Map;

/**
 * The raw answer to a request: HTTP status, body and headers (first value of each).
 */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    /**
     * The body array and header map are kept as given, not copied.
     */
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
