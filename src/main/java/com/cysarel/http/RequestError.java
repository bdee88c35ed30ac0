package com.cysarel.http;

import com.cysarel.constants.StatusCode;

/**
 * A failed request: an IO failure, a non-2xx HTTP status or a parse failure. The message carries
 * the cause.
 */
public class RequestError extends Exception {

    /**
     * Always UNKNOWN; the HTTP status appears only in the cause's message.
     */
    public final StatusCode statusCode = StatusCode.UNKNOWN;

    public RequestError(Throwable cause) {
        super(cause);
    }
}
