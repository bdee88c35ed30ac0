/*
 * Exercises InterstitialAD and the two proxies it hands a parsed ad to, with Robolectric for
 * Android parts and a local JDK HttpServer receiving report calls. The first two tests drive
 * InterstitialAD itself: a prepare whose request cannot be sent ends in one request-failed
 * callback, and destroy deletes the video cache and leaves later calls silent. The playable test
 * builds an AdInfo through AdResponseParser, preloads it into AdCache, then fires status codes
 * through AdEventReporter to check the report sent, the landing page opened and the player
 * callbacks in order. The inset test follows the inset proxy's failure path.
 */
package com.zenrimex.android.sdk.ads.self.ads.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cysarel.AdEventReporter;
import com.cysarel.PlayPreloadingListener;
import com.cysarel.SimplePlayLoadingListener;
import com.cysarel.constants.StatusCode;
import com.cysarel.core.AdCache;
import com.cysarel.presenter.APIAdActivity;
import com.cysarel.support.HashUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.self.entity.Failed;
import com.zenrimex.android.sdk.ads.self.request.AdResponseParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * InterstitialAD's states (its request stops at DesBase64Encoder's hidden key), and the playable
 * and inset branches it hands a parsed response to.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialADTest {

    private Activity activity;
    /**
     * Every listener callback appends its name here, so one string comparison checks both the
     * order and the count of callbacks.
     */
    private final StringBuilder events = new StringBuilder();
    private final InterstitialListener listener = new InterstitialListener() {
        public void onPrepared(String msg) { events.append("prepared;"); }
        public void onRequested(String msg) { events.append("requested;"); }
        public void onRequestFailed(String msg) { events.append("requestFailed:").append(msg).append(';'); }
        public void onShown(String msg) { events.append("shown;"); }
        public void onShowFailed(String msg) { events.append("showFailed;"); }
        public void onClick() { events.append("click;"); }
        public void onDismissed() { events.append("dismissed;"); }
    };

    @Before
    public void setUp() {
        // no ad activity of an earlier test is live here
        APIAdActivity.WEAK_INSTANCE = new WeakReference<>(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private InterstitialAD newAd() {
        return new InterstitialAD(activity, "app-1", "slot-1", "1.0", "com.example.app", "plat-1", 2, listener);
    }

    private static AdInfo parse(String bid) throws Exception {
        // Wraps one bid in the smallest response parse reads: an appId and one seat with one bid
        // array.
        return AdResponseParser.parse(new JSONObject("{\"appId\":\"app-1\",\"seatbid\":[{\"bid\":[" + bid + "]}]}"));
    }

    private static void idleUntil(boolean[] done) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 seconds, idling the main looper so callbacks
        // posted from background threads run; it stops early once done[0] is set and never fails
        // by itself.
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aRequestThatCannotBeSentIsReportedFailedAndShowDoesNothing() {
        InterstitialAD ad = newAd();
        ad.showInterstitial(); // not prepared: nothing
        ad.prepareInterstitial("placement-1");
        ad.showInterstitial();
        // Runs whatever the request path posted back to the main thread before the log and the
        // callbacks are checked.
        shadowOf(Looper.getMainLooper()).idle();

        int bodies = 0;
        int stops = 0;
        // Each request body logged for placement-1 with an imp entry counts as one send attempt,
        // and each entry starting with request error counts as one failure.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ZplayADWebHandler")) {
            if (item.msg.contains("\"id\":\"placement-1\"") && item.msg.contains("\"imp\"")) {
                bodies++;
            }
            if (item.msg.startsWith("request error")) {
                // DesBase64Encoder's empty key fails, encrypt gives null, URLEncoder throws
                assertTrue(item.throwable instanceof NullPointerException);
                stops++;
            }
        }
        // Exactly one body means one send attempt and no retry.
        assertEquals(1, bodies);
        assertEquals(1, stops);
        // The only callback is one requestFailed with the message request timeout; neither show
        // call produced anything.
        assertEquals("requestFailed:request timeout;", events.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void destroyReleasesTheAdAndItsVideoCache() throws Exception {
        File videoCache = new File(activity.getCacheDir(), ".zplay/zplayAD/vediocache");
        // mkdirs returns false when the directory already exists, so this also proves no earlier
        // test left it behind.
        assertTrue(videoCache.mkdirs());
        assertTrue(new File(videoCache, "v.mp4").createNewFile());
        InterstitialAD ad = newAd();
        ad.destroy();
        // The directory itself is gone, not only the file inside it.
        assertFalse(videoCache.exists());
        ad.prepareInterstitial("placement-1"); // no activity left: fails, but the listener is released
        ad.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        // No callback and no request log after destroy: prepare sends nothing and show reports
        // nothing.
        assertEquals("", events.toString());
        assertTrue(ShadowLog.getLogsForTag("ZplayADWebHandler").isEmpty());
    }

    @Test
    public void playableBranchPreloadsIntoCysaRelAndReportsAroundTheShow() throws Exception {
        final List<String> reports = new CopyOnWriteArrayList<String>();
        // Port 0 lets the system pick a free port, and the server listens only on loopback.
        HttpServer reportServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        reportServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Stores the path and body of each hit, so one string shows which URL was called
                // and how the template was filled in.
                reports.add(exchange.getRequestURI().getPath() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                // A length of -1 sends the 200 status with no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        reportServer.start();
        try {
            // Built from the chosen port so the ad's show and landing URLs point at this server.
            String base = "http://127.0.0.1:" + reportServer.getAddress().getPort();
            AdInfo info = parse("{\"playableAd\":true,\"adUnitId\":\"u1\",\"html\":\"<html>play</html>\",\"clickAction\":3,"
                    + "\"resUrl\":\"" + base + "/landing\",\"showUrl\":\"" + base + "/show\","
                    + "\"reportTemplate\":\"slot=${slotId}&unit=${adUnitId}&action=${action}\"}");
            // Gives the ${slotId} placeholder in the report template a value.
            info.setSlotId("slot-1");
            PlayableAdProxy proxy = new PlayableAdProxy(activity, info);
            final boolean[] loaded = {false};
            PlayPreloadingListener preload = new PlayPreloadingListener() {
                public void onLoadFinished() { loaded[0] = true; }
                public void onLoadFailed(int errorCode, String reason) { }
            };
            proxy.preload(preload);
            // Checked right after preload with no idling, so preloading finishes before preload
            // returns.
            assertTrue(loaded[0]);
            assertTrue(proxy.canPresent());
            // The key the proxy stores the payload under is the hash of the preload listener's
            // hashCode as text; the same key is used below to read the payload and to report
            // events.
            String id = HashUtil.hash(String.valueOf(preload.hashCode()));
            // The ad's html is written to the file the cached payload's video page path points at.
            assertEquals("<html>play</html>", new String(Files.readAllBytes(
                    new File(AdCache.getInstance().getPayload(id).getVideoPagePath()).toPath()), StandardCharsets.UTF_8));

            final StringBuilder played = new StringBuilder();
            proxy.presentAd(new SimplePlayLoadingListener() {
                public void onVideoStart() { played.append("start;"); }
                public void onVideoFinished() { played.append("finished;"); }
                public void onLandingPageInstallBtnClicked() { played.append("install;"); }
                public void onAdsError(int errorCode, String reason) { played.append("error;"); }
                public void onAdClosed() { played.append("closed;"); }
            });
            // the presented ad's activity reports its events under the placement id
            AdEventReporter.getInstance().report(id, StatusCode.PRESENT_VIDEO_START);
            // The show report is sent off the main thread, so this waits up to about 5 seconds for
            // the first hit.
            for (int i = 0; i < 200 && reports.isEmpty(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The start event is posted to showUrl with the template filled in: slot-1, u1 and
            // action 0.
            assertEquals("/show slot=slot-1&unit=u1&action=0", reports.get(0));

            // install button: the landing page link opens by the ad's click action (3: view)
            AdEventReporter.getInstance().report(id, StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED);
            // Checked at once, so the landing page activity starts synchronously when the install
            // event is reported.
            assertEquals(base + "/landing", shadowOf(activity).getNextStartedActivity().getDataString());
            AdEventReporter.getInstance().report(id, StatusCode.PRESENT_AD_CLOSED);
            // onVideoFinished never fires because only start, install and close were reported, in
            // that order.
            assertEquals("start;install;closed;", played.toString());
            // After the close event the proxy can no longer present this ad.
            assertFalse(proxy.canPresent());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            reportServer.stop(0);
        }
    }

    @Test
    public void insetBranchStopsAtCacheDownloaderAndFails() throws Exception {
        // An inset bid with only adType and html set.
        AdInfo info = parse("{\"insetAd\":true,\"adType\":1,\"html\":\"<html>inset</html>\"}");
        InSetInterstitialAdsProxy proxy = new InSetInterstitialAdsProxy(activity, info);
        final boolean[] failed = {false};
        final StringBuilder other = new StringBuilder();
        proxy.loadAd(activity, new InSetInterstitialAdsProxy.InterstitialListener() {
            public void onRequestFailed() { failed[0] = true; } // InterstitialAD maps it to REQUEST_NO_FILL
            public void onVideoFinished() { other.append("finished;"); }
            public void onLoaded(String tag) { other.append("loaded;"); }
            public void onLandingPage(String tag) { other.append("landing;"); }
            public void onVideoStarted() { other.append("started;"); }
            public void onFailed(Failed f) { other.append("failed;"); }
            public void onClicked(Map<String, String> extras) { other.append("clicked;"); }
            public void onDismissed() { other.append("dismissed;"); }
        });
        // The failure arrives asynchronously, so this waits up to about 5 seconds for it.
        idleUntil(failed);
        assertTrue(failed[0]);
        // No other callback fires on the way to the failure.
        assertEquals("", other.toString());
        assertFalse(proxy.isReady());
        // The html was never written to a cache file, so the cached path stays null.
        assertNull(info.getAdContent().getCacheAdmPath());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
