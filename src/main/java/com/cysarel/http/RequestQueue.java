/*
 * Runs queued requests on four daemon worker threads. Each worker takes a request, fetches its URL
 * with HttpURLConnection, has the request parse the bytes on that thread, and posts delivery to
 * the main looper. Any exception from fetching or parsing becomes a RequestError response, so each
 * request a worker takes is delivered once.
 */
package com.cysarel.http;

import android.os.Handler;
import android.os.Looper;

import com.cysarel.http.toolbox.BaseRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs requests on worker threads with HttpURLConnection, parses them there and delivers the
 * result or the RequestError on the main looper. Requests added before start() wait for it.
 */
public class RequestQueue {

    private static final int WORKER_COUNT = 4;
    private static final int TIMEOUT_MS = 10000;

    private final BlockingQueue<BaseRequest<?>> queue = new LinkedBlockingQueue<BaseRequest<?>>();
    /**
     * start's lock guards this; add never checks it, so earlier requests sit in the queue until
     * workers exist.
     */
    private boolean started;

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // Workers block on take(), and an interrupt ends a worker's loop. As daemon threads, they
        // do not keep the process from exiting.
        for (int i = 0; i < WORKER_COUNT; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            perform(queue.take());
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }, "RequestQueue-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    public <T> void add(BaseRequest<T> request) {
        queue.add(request);
    }

    private <T> void perform(final BaseRequest<T> request) {
        Response<T> parsed;
        try {
            parsed = request.parse(fetch(request.getUrl()));
        } catch (Exception e) {
            parsed = Response.error(new RequestError(e));
        }
        final Response<T> response = parsed;
        // Delivery is posted through a Handler on the main looper, so request callbacks never run
        // on a worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.deliver(response);
            }
        });
    }

    private static NetworkResponse fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each time out after 10 s; a timeout surfaces as an IOException and
            // so as a RequestError.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            // Any status outside 200 to 299 throws before the body is read; for example, a 404
            // throws IOException("HTTP 404 for " + url).
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            Map<String, String> headers = new HashMap<String, String>();
            // The status line comes back under a null key and is skipped; a header with several
            // values keeps only its first.
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                // The body is read in 8 KB chunks until end of stream and held whole in memory.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                return new NetworkResponse(status, out.toByteArray(), headers);
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs even when the status check or the read throws.
            connection.disconnect();
        }
    }
}
