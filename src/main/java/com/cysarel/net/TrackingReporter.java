/*
 * Sends tracking pings for a list of URLs on the shared worker pool and retries failures with
 * exponential backoff. reportTracking makes one TrackingTask per URL. The task adds its parameters
 * only to URLs containing "/v1/tracking" and opens an HTTP connection. A 302 response is followed
 * as a new task, and a non-2xx status or exception is retried through TaskExecutor.postDelayed,
 * which hands the task back to the pool. When a marker file exists on external storage, debug mode
 * counts each tracking type in AdConfigStore and a single background thread appends sent URLs to a
 * log file through a bounded queue.
 */
package com.cysarel.net;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.cysarel.support.AdConfigStore;
import com.cysarel.support.AppInstaller;
import com.cysarel.support.CacheDirProvider;
import com.cysarel.support.Logger;
import com.cysarel.support.TaskExecutor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;

public class TrackingReporter {

    /**
     * Evaluated once at class load, so creating the marker file later has no effect until the
     * process restarts.
     */
    public static boolean debugEnabled = new File(Environment.getExternalStorageDirectory(), "zplay.statistics").exists();

    public static void reportTracking(Context context, List<String> urls, Map<String, String> extraParams) {
        if (null == urls || urls.isEmpty()) {
            Logger.log("Tracker", "report failed for unavailable url.");
            return;
        }

        if (extraParams == null) {
            extraParams = new HashMap<>();
        }
        // When the caller supplies a map, this timestamp is written into that same map.
        extraParams.put("client_timestamp", String.valueOf(System.currentTimeMillis()));

        for (String url : urls) {
            sendTracking(context, url, extraParams);
            // Only the first URL gets the extra parameters and timestamp; later URLs pass null,
            // which addParams ignores. For urls [a, b], a carries client_timestamp and b does not.
            extraParams = null;
        }
    }

    private static void sendTracking(Context context, String url, Map<String, String> extraParams) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The user agent is set before the task is submitted, so the worker thread sees it.
        TrackingTask task = new TrackingTask(url);
        task.userAgent = AppInstaller.getUserAgent(context);
        task.addParams(extraParams);
        TaskExecutor.getInstance().execute(task);
        // The log writer is started lazily on the first send in debug mode.
        if (debugEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            startLogWriter();
        }
    }

    /**
     * Holds at most 10 lines; offer drops a line when the queue is full instead of blocking the
     * network thread.
     */
    private final static BlockingQueue<String> pendingLines = new ArrayBlockingQueue<>(10);

    private static void enqueueLine(String line) {
        if (debugEnabled) {
            pendingLines.offer(line);
        }
    }

    /**
     * Set once the writer has been submitted and never reset, so after the writer stops on an
     * error no new writer is started.
     */
    private static boolean writerStarted;

    private static void startLogWriter() {
        if (!writerStarted) {
            writerStarted = true;
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    BufferedWriter writer = null;
                    try {
                        String logFilePath = CacheDirProvider.getLogFilePath();
                        File logFile = new File(logFilePath);
                        FileOutputStream fos = new FileOutputStream(logFile, true);
                        OutputStreamWriter osw = new OutputStreamWriter(fos);
                        writer = new BufferedWriter(osw);
                        // take blocks until a line arrives. The loop only ends through an IO error
                        // or an interrupt, after which the finally block closes the file.
                        while (true) {
                            String trackingUrl = pendingLines.take();
                            writer.newLine();
                            writer.write(trackingUrl);
                            writer.flush();
                        }
                    } catch (IOException | InterruptedException e) {
                        Logger.logError("Tracker", "tracking log stopped: ", e);
                    } finally {
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException ignore) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the text between "=" and the next "&" after the "&tracking_type" marker. For
     * "...&tracking_type=click&x=1" the part after the marker is "=click&x=1", start is 1 and end
     * is 6, giving "click". It returns "" when the marker is missing or repeated, the value is
     * empty, or the value is last in the URL, because indexOf("&") is then -1.
     */
    static String extractTrackingType(String url) {
        String empty = "";
        final String field = "&tracking_type";
        int size = url.split(field).length;
        if (size != 2) {
            return empty;
        }
        int start = url.split(field)[1].indexOf("=") + 1;
        int end = url.split(field)[1].indexOf("&");
        if (start + 1 > end) {
            return empty;
        }
        return url.split(field)[1].substring(start, end);
    }

    /**
     * One send attempt. A retry is a new instance with retryCount plus one and a reason, and it
     * shares the same params map.
     */
    static class TrackingTask implements Runnable {

        final String url;

        final HashMap<String, String> params;

        /**
         * Number of earlier attempts; 0 for the first send.
         */
        final int retryCount;

        final String retryReason;

        String userAgent;

        TrackingTask(String thatUrl) {
            this(thatUrl, null, 0, "", "");
        }

        TrackingTask(String thatUrl, HashMap<String, String> thatParams, int thatRetryCount, String thatRetryReason, String thatUA) {
            url = thatUrl;
            retryCount = thatRetryCount;
            retryReason = (thatRetryReason == null) ? "" : thatRetryReason;
            userAgent = thatUA;
            params = (thatParams == null) ? new HashMap<String, String>() : thatParams;
        }

        /**
         * Passes the original params map itself, so extra parameters carry over to every retry.
         */
        TrackingTask(TrackingTask task, String reason) {
            this(task.url, task.params, task.retryCount + 1, reason, task.userAgent);
        }

        void addParams(Map<String, String> extraParams) {
            if (extraParams == null || extraParams.isEmpty()) {
                return;
            }

            this.params.putAll(extraParams);
        }

        boolean canRetry() {
            // Checked on the failing task before the count is raised. Attempts with counts 0 to 4
            // can schedule a retry, so at most six sends happen in all.
            return retryCount < 5;
        }

        /**
         * Uses the failing task's count, so retries 1 to 5 wait 1, 2, 4, 8 and 16 seconds.
         */
        int retryDelayMillis() {
            return (int) (1000 * Math.pow(2, retryCount));
        }

        String buildUrl() {
            // Other URLs, such as a redirect target, are sent exactly as given.
            if (!url.contains("/v1/tracking")) {
                return url;
            }
            
            if (params.isEmpty()) {
                return url;
            }

            StringBuilder builder = new StringBuilder(url);

            if (builder.toString().contains("?")) {
                builder.append("&");
            } else {
                builder.append("?");
            }

            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only values are encoded; keys are appended as they are.
                builder.append(entry.getKey()).append("=")
                        .append(Uri.encode(entry.getValue())).append("&");
            }

            // Adds the attempt count and reason, e.g. "retry_info=2:error%20state%20500".
            if (retryCount != 0) {
                builder.append("retry_info").append("=").append(retryCount)
                        .append(":").append(Uri.encode(retryReason)).append("&");
            }

            // Drops the trailing "&"; the non-empty params map guarantees at least one was
            // appended.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }

        @Override
        public void run() {
            int code = 0;
            String loggingUrl = buildUrl();
            try {
                URL httpUrl = new URL(loggingUrl);
                HttpURLConnection connection = (HttpURLConnection) httpUrl.openConnection();
                if (!TextUtils.isEmpty(userAgent)) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                connection.setInstanceFollowRedirects(true);
                connection.setConnectTimeout(2000);
                // Reading the content length opens the connection and sends the request, so the
                // response code comes from that same exchange.
                int length = connection.getContentLength();
                code = connection.getResponseCode();
                connection.disconnect();
                if (debugEnabled) {
                    String trackingType = extractTrackingType(loggingUrl);
                    if (!TextUtils.isEmpty(trackingType)) {
                        AdConfigStore.getInstance(null).countTracking(trackingType);
                        enqueueLine(loggingUrl);
                    }
                }
                // The redirect becomes a new task with empty params and an empty reason. It counts
                // as a retry for the limit and the delay.
                if (code == 302) { //handle 302 jump
                    String locationUrl = connection.getHeaderField("location");
                    scheduleRetry(new TrackingTask(locationUrl, null, retryCount + 1, "", userAgent));
                } else if (code < 200 || code > 299) { //handle other response status code
                    // Every other non-2xx status, including other 3xx codes, is retried with the
                    // status in the reason.
                    scheduleRetry(new TrackingTask(this, "error state " + code));
                    enqueueLine(loggingUrl);
                }
            } catch (Exception e) {
                // Catches any failure, including a malformed URL or a null Location. A null
                // exception message becomes an empty reason in the constructor.
                scheduleRetry(new TrackingTask(this, e.getMessage()));
                enqueueLine(loggingUrl);
            }
        }

        private void scheduleRetry(TrackingTask retry) {
            if (!canRetry()) {
                return;
            }

            TaskExecutor.DelayedRunnable delayed = new TaskExecutor.DelayedRunnable(retry);
            TaskExecutor.getInstance().postDelayed(delayed, retryDelayMillis());
        }
    }

}
