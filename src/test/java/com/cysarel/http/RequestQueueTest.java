/*
 * Exercises the HTTP request queue and the image loader against a local stub server under
 * Robolectric. Each test queues work, then calls await, which drains the main looper until the
 * listener holders report an outcome, because results are posted to the main thread and run only
 * when that looper is idled. The holders record the value or error and whether the callback ran on
 * the main thread. The stub server's hit counts show how many requests really went out.
 */
package com.cysarel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.os.Looper;

import com.cysarel.core.AdBean;
import com.cysarel.http.toolbox.ImageLoader;
import com.cysarel.http.toolbox.RequestQueueFactory;
import com.cysarel.net.ImageCacheManager;
import com.cysarel.net.request.AdRequest;
import com.cysarel.stubserver.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Real image decoding, so undecodable bytes fail as on a device (legacy graphics decodes anything).
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestQueueTest {

    /**
     * Started fresh before each test and closed after it, so hit counts begin at zero in every
     * test.
     */
    private StubAdServer server;

    @Before
    public void setUp() {
        server = StubAdServer.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Collects what reaches the listeners, and on which thread. */
    private static class Results<T> implements Response.ResponseListener<T>, Response.ResponseErrorListener {
        T result;
        RequestError error;
        boolean onMainThread;

        @Override
        public void onResponse(T response) {
            result = response;
            // Compares loopers rather than threads; if both listeners fire, the later call sets
            // the flag.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onErrorResponse(RequestError e) {
            error = e;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        boolean done() {
            // True once either callback has stored a non-null value, so a success that delivered
            // null would never count as done.
            return result != null || error != null;
        }
    }

    private static class ImageResults implements ImageLoader.ImageListener {
        /**
         * One entry per onResponse call, so the test can check both how many times it was called
         * and whether each answer came synchronously from the cache.
         */
        final List<Boolean> immediates = new ArrayList<Boolean>();
        Bitmap bitmap;
        RequestError error;

        @Override
        public void onResponse(ImageLoader.ImageResponse response, boolean immediate) {
            immediates.add(immediate);
            bitmap = response.getBitmap();
        }

        @Override
        public void onErrorResponse(RequestError e) {
            error = e;
        }
    }

    private interface Condition {
        boolean met();
    }

    /**
     * Polls for up to ten seconds. Each round sleeps 10 ms so network threads can progress, then
     * runs the tasks waiting on the main looper, where delivered responses are queued. The test
     * fails once the deadline passes.
     */
    private static void await(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void adRequest_successErrorStatusAndUnreachablePortReachTheirListeners() throws Exception {
        server.serveAd("unit-ok", "{\"video_page_url\":\"http://127.0.0.1/page.html\",\"package_name\":\"com.example.game\"}");
        server.failAd("unit-missing", 404);
        int closedPort;
        // Binds an ephemeral port and closes it at once, leaving a port with no listener so the
        // third request fails to connect.
        ServerSocket socket = new ServerSocket(0);
        closedPort = socket.getLocalPort();
        socket.close();

        RequestQueue queue = RequestQueueFactory.newRequestQueue(null);
        final Results<AdBean> ok = new Results<AdBean>();
        final Results<AdBean> missing = new Results<AdBean>();
        final Results<AdBean> unreachable = new Results<AdBean>();
        queue.add(new AdRequest(server.url("/v1/ad?app_id=a&ad_unit_id=unit-ok"), ok, ok));
        queue.add(new AdRequest(server.url("/v1/ad?ad_unit_id=unit-missing"), missing, missing));
        queue.add(new AdRequest("http://127.0.0.1:" + closedPort + "/v1/ad?ad_unit_id=unit-ok", unreachable, unreachable));
        // Requests added before start() wait for it.
        queue.start();
        await(new Condition() {
            @Override
            public boolean met() {
                return ok.done() && missing.done() && unreachable.done();
            }
        });

        assertNull(ok.error);
        assertEquals("http://127.0.0.1/page.html", ok.result.getVideoPageUrl());
        assertEquals("com.example.game", ok.result.getPackageName());
        assertTrue(ok.onMainThread);

        assertNull(missing.result);
        // The failure message carries the HTTP status, and it is passed as the assertion message
        // so a mismatch shows it.
        assertTrue(missing.error.getMessage(), missing.error.getMessage().contains("404"));
        assertTrue(missing.onMainThread);

        assertNull(unreachable.result);
        assertTrue(String.valueOf(unreachable.error.getCause()), unreachable.error.getCause() instanceof ConnectException);
        assertTrue(unreachable.onMainThread);
        // Only the two requests aimed at the stub reach it; the third targets the closed port.
        assertEquals(2, server.count("/v1/ad"));
    }

    @Test
    public void imageLoader_fetchesThenAnswersFromCache_andReportsFailures() throws Exception {
        // A 3x2 PNG, so the decoded bitmap's width and height prove the bytes were fetched and
        // decoded.
        Bitmap source = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.serve("/img/icon.png", "image/png", png.toByteArray());
        // Four bytes that are not an image, served as image/png, so this failure comes from
        // decoding rather than from HTTP.
        server.serve("/img/broken.png", "image/png", new byte[]{1, 2, 3, 4});
        ImageLoader loader = ImageCacheManager.getImageLoader();
        String url = server.url("/img/icon.png");

        final ImageResults first = new ImageResults();
        loader.get(url, first);
        // Nothing is cached yet, so get returns without calling the listener; the answer arrives
        // later on the main looper with immediate false.
        assertTrue(first.immediates.isEmpty());
        await(new Condition() {
            @Override
            public boolean met() {
                return !first.immediates.isEmpty() || first.error != null;
            }
        });
        assertNull(first.error);
        assertFalse(first.immediates.get(0));
        assertEquals(3, first.bitmap.getWidth());
        assertEquals(2, first.bitmap.getHeight());

        ImageResults second = new ImageResults();
        loader.get(url, second);
        // The second get for the same URL is answered inside the call from the cache: exactly one
        // callback, immediate true, the same Bitmap instance, and still a single fetch on the
        // server.
        assertEquals(1, second.immediates.size());
        assertTrue(second.immediates.get(0));
        assertSame(first.bitmap, second.bitmap);
        assertEquals(1, server.count("/img/icon.png"));

        final ImageResults missing = new ImageResults();
        final ImageResults broken = new ImageResults();
        // A path the stub was never told to serve, so this fetch fails at the HTTP level.
        loader.get(server.url("/img/none.png"), missing);
        loader.get(server.url("/img/broken.png"), broken);
        await(new Condition() {
            @Override
            public boolean met() {
                return missing.error != null && broken.error != null;
            }
        });
        // Failures reach only onErrorResponse; no onResponse call, immediate or not, comes before
        // them.
        assertTrue(missing.immediates.isEmpty());
        assertTrue(broken.immediates.isEmpty());
        assertNotNull(broken.error.getMessage());
    }
}
