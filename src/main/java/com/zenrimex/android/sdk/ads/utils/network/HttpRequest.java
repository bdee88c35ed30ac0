/*
 * Runs one HTTP call on a new thread and hands a result map back on the main looper. perform does
 * the I/O and always fills all three keys, whether it succeeds or fails. read drains the body of a
 * successful response. getBody, getText and handleResponse read the map the callback receives.
 * Each instance keeps one fixed url, body and callback, and each execute call starts a new thread.
 */
package com.zenrimex.android.sdk.ads.utils.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: GET without a body, POST with one, run off the main thread. The callback gets,
 * on the main thread, a map holding the status code ({@link #KEY_CODE}, -1 when no answer came),
 * the response body ({@link #KEY_BODY}) and a text describing the result ({@link #KEY_TEXT}).
 */
public final class HttpRequest {

    public static final String KEY_CODE = "code";
    public static final String KEY_BODY = "body";
    public static final String KEY_TEXT = "text";

    private static final String TAG = "HttpRequest";
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10000;

    private final String url;
    private final String body;
    private final AdRequestCallback callback;

    private HttpRequest(String url, String body, AdRequestCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    /**
     * A null body makes the request a GET; any non-null body makes it a POST.
     */
    public static HttpRequest create(Context context, String url, String body, AdRequestCallback callback) {
        return new HttpRequest(url, body, callback);
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network work stays on the worker thread; only the callback is posted to the
                // main looper, so the callback may touch views.
                final Map<String, Object> response = perform();
                // With a null callback the request still runs and its result is dropped.
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(response);
                        }
                    });
                }
            }
        }, TAG).start();
    }

    private Map<String, Object> perform() {
        Map<String, Object> response = new HashMap<String, Object>();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // Writing the body opens the connection and sends the request; the stream is
                // closed before the status is read.
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            } else {
                conn.setRequestMethod("GET");
            }
            int code = conn.getResponseCode();
            response.put(KEY_CODE, code);
            // Only 2xx statuses read a body. A 404, for example, stores code 404, a null body and
            // a text such as "404 Not Found".
            response.put(KEY_BODY, code >= 200 && code < 300 ? read(conn.getInputStream()) : null);
            response.put(KEY_TEXT, code + " " + conn.getResponseMessage());
        } catch (Exception e) {
            response.put(KEY_CODE, -1);
            response.put(KEY_BODY, null);
            response.put(KEY_TEXT, String.valueOf(e));
        } finally {
            // This runs on success and on failure; conn is null only when building the URL or
            // opening the connection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes are collected in 4 KB chunks until read returns -1 and decoded as UTF-8 only at
        // the end, so a multibyte character split across two chunks still decodes.
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public static String getBody(Map<String, Object> response) {
        // Both getters return null for a null map; getBody is also null after a non-2xx status or
        // a failure.
        return response == null ? null : (String) response.get(KEY_BODY);
    }

    public static String getText(Map<String, Object> response) {
        return response == null ? null : (String) response.get(KEY_TEXT);
    }

    /** Logs the result of a request whose answer the caller does not use. */
    public static void handleResponse(Map<String, Object> response) {
        ZplayDebug.i(TAG, "response " + getText(response), true);
    }
}
