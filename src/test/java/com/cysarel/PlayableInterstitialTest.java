/*
 * Robolectric end-to-end tests of PlayableInterstitial against a local StubAdServer. Units are
 * loaded by id or by JSON config, then presented in their activities while the tests check
 * listener callbacks, started intents and the tracking hits the server receives. setUp clears four
 * SDK singletons by reflection, points ApiUrls at the stub and registers two working units and one
 * failing unit. Network results arrive from background threads, so tests wait with waitUntil,
 * which keeps idling the main looper so that posted callbacks run. Helpers find views by type or
 * text, call bridge methods by reflection and count ad requests per unit.
 */
package com.cysarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.cysarel.constants.ApiUrls;
import com.cysarel.core.AdBean;
import com.cysarel.core.AdCache;
import com.cysarel.core.AdEntry;
import com.cysarel.presenter.APIAdActivity;
import com.cysarel.presenter.CountDownCloseButton;
import com.cysarel.presenter.PlayableADActivity;
import com.cysarel.presenter.WebActivity;
import com.cysarel.stubserver.StubAdServer;
import com.cysarel.support.AdConfigStore;
import com.cysarel.support.CacheDirProvider;
import com.cysarel.support.HashUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayableInterstitialTest {
    private StubAdServer server;
    private Application app;
    /**
     * Built fresh in setUp with autoload off; only presentsAdsAndReportsPageEvents turns autoload
     * on.
     */
    private PlayableInterstitial ads;

    /** Records every callback of both listener kinds, in order. */
    static class Events implements PlayPreloadingListener, PlayLoadingListener {
        /**
         * Entries take the forms "failed:code:reason" and "error:reason", and assertions compare
         * these exact strings.
         */
        final List<String> list = new ArrayList<>();

        public void onLoadFinished() { list.add("loaded"); }
        public void onLoadFailed(int code, String reason) { list.add("failed:" + code + ":" + reason); }
        public void onVideoStart() { list.add("start"); }
        public void onVideoFinished() { list.add("finished"); }
        public void onLandingPageInstallBtnClicked() { list.add("install"); }
        public void onAdsError(int code, String reason) { list.add("error:" + reason); }
        public void onAdClosed() { list.add("closed"); }
    }

    @Before
    public void setUp() throws Exception {
        // The SDK keeps singletons; each test starts from a fresh application.
        for (Class<?> c : new Class<?>[]{CysaRel.class, CacheDirProvider.class, AdConfigStore.class, AdCache.class}) {
            // Setting the static field named instance to null makes each getInstance build a new
            // object; a class without that field makes setUp throw.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server = StubAdServer.start();
        // Ad requests go to the stub's /v1/ad path until requestsAdsOfUnitsFromServer points them
        // at /plain.
        ApiUrls.setBaseUrl(server.url("/v1/ad"));
        app = RuntimeEnvironment.getApplication();
        ads = PlayableInterstitial.init(app, "app-1");
        // With autoload off, a loaded or closed ad sends no further request that would change the
        // ad request counts.
        ads.setAutoload(false);
        // unit-a has an interstitial countdown of 0, one market link and present, start, click,
        // force-close and gesture trackings, all pointing back at the stub under /v1/tracking/a/.
        server.serveAd("unit-a", json("{'video_page_url':'" + server.url("/a/video.html") + "',"
                + "'show_force_close_button':0,'market_url':['market://details?id=com.example.game'],"
                + "'package_name':'com.example.game','present_trackings':['" + track("a/present") + "'],"
                + "'video_start_trackings':['" + track("a/start") + "'],"
                + "'video_page_clicked_trackings':['" + track("a/click") + "'],"
                + "'force_close_tracking':'" + track("a/force_close") + "',"
                + "'gesture_tracking':'" + track("a/gesture") + "'}"));
        // unit-b adds a landing page and a close countdown of 0; its trackings are checked in the
        // rewarded part of presentsAdsAndReportsPageEvents.
        server.serveAd("unit-b", json("{'video_page_url':'" + server.url("/b/video.html") + "',"
                + "'landing_page_url':'" + server.url("/b/landing.html") + "','show_close_button':0,"
                + "'video_finished_trackings':['" + track("b/finished") + "'],"
                + "'landing_page_opened_trackings':['" + track("b/landing") + "'],"
                + "'force_close_tracking':'" + track("b/force_close") + "'}"));
        // The stub answers this unit with HTTP 500, which the listener sees as code -1 with reason
        // UNKNOWN.
        server.failAd("unit-x", 500);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void requestsAdsOfUnitsFromServer() {
        ads.setChannelId("chan-7");
        Events a = new Events(), b = new Events(), x = new Events();
        // The three requests run at once; the test waits until every listener has an event, then
        // checks that each has only the expected one.
        ads.requestCysaRel("unit-a", a);
        ads.requestCysaRel("unit-b", b);
        ads.requestCysaRel("unit-x", x);
        waitUntil(() -> !a.list.isEmpty() && !b.list.isEmpty() && !x.list.isEmpty());

        assertEquals(Arrays.asList("loaded"), a.list);
        assertEquals(Arrays.asList("loaded"), b.list);
        assertEquals(Arrays.asList("failed:-1:UNKNOWN"), x.list);
        assertTrue(ads.canPresentAd("unit-a"));
        assertTrue(ads.canPresentAd("unit-b"));
        assertFalse(ads.canPresentAd("unit-x"));
        // The first recorded ad request must carry the channel set before the request and the app
        // id given to init.
        String request = server.hits("/v1/ad?").get(0);
        assertTrue(request, request.contains("channel_id=chan-7") && request.contains("app_id=app-1"));

        // The XXTEA body came through whole: every field of the ad is read back.
        AdBean payload = AdCache.getInstance().findPreferredEntry("unit-a").getPayload();
        assertEquals(server.url("/a/video.html"), payload.getVideoPageUrl());
        assertEquals(Arrays.asList("market://details?id=com.example.game"), payload.getMarketUrl());
        assertEquals(0, payload.getInterstitialCountdown());
        assertTrue(payload.isInterstitial() && payload.isPlayable());

        // A body that is not the protocol's encoding fails the load.
        server.serve("/plain", "text/plain", "{\"video_page_url\":\"x\"}".getBytes());
        // The /plain path returns plain JSON bytes, so the next load gets a body that is not in
        // the protocol's encoding.
        ApiUrls.setBaseUrl(server.url("/plain"));
        Events plain = new Events();
        ads.requestCysaRel("unit-p", plain);
        waitUntil(() -> !plain.list.isEmpty());
        assertTrue(plain.list.toString(), plain.list.get(0).startsWith("failed:"));
        assertFalse(ads.canPresentAd("unit-p"));
    }

    @Test
    public void turnsConfigsIntoReadyAds() throws Exception {
        Events yumi = new Events(), preview = new Events(), unknown = new Events();
        // Config requests use no network: the assertions that follow run without waiting, so these
        // listeners are called before requestCysaRel returns.
        ads.requestCysaRel(new JSONObject(json("{'response_target':'yumi_self','video_page_url':'http://a1b2.html',"
                + "'web_data':'<html>self</html>','show_close_button':3}")), yumi);
        ads.requestCysaRel(new JSONObject(json("{'response_target':'preview','source':1,"
                + "'video_page_url':'" + server.url("/p.html") + "'}")), preview);
        ads.requestCysaRel(new JSONObject(json("{'response_target':'other'}")), unknown);

        assertEquals(Arrays.asList("loaded"), yumi.list);
        assertEquals(Arrays.asList("loaded"), preview.list);
        assertEquals(1, unknown.list.size());
        assertTrue(unknown.list.get(0).startsWith("failed:"));

        // Keyed as PlayableAdProxy keys its placement.
        String yumiId = HashUtil.hash(String.valueOf(yumi.hashCode()));
        assertTrue(ads.canPresentAd(yumiId));
        AdBean self = AdCache.getInstance().getPayload(yumiId);
        assertTrue(self.isApi() && !self.isPlayable());
        assertEquals(3, self.getCloseCountdown());
        // The web_data of a yumi_self config is written to a file in the cache directory, and
        // getVideoPagePath points to that file.
        File page = new File(self.getVideoPagePath());
        assertEquals(CacheDirProvider.getInstance(null).getCacheDir(), page.getParent());
        assertEquals("<html>self</html>", new String(Files.readAllBytes(page.toPath()), "UTF-8"));

        AdBean pre = AdCache.getInstance().getPayload(HashUtil.hash(String.valueOf(preview.hashCode())));
        // A preview config without web_data writes no page file and keeps the default countdown of
        // 15.
        assertTrue(pre.isPlayable() && pre.getVideoPagePath() == null);
        assertEquals(15, pre.getInterstitialCountdown());
    }

    @Test
    public void presentsAdsAndReportsPageEvents() throws Exception {
        // With autoload on, closing unit-a triggers a new request for that unit, which the test
        // later counts.
        ads.setAutoload(true);
        Events loadA = new Events(), loadB = new Events();
        ads.requestCysaRel("unit-a", loadA);
        // unit-b is loaded through CysaRel as a rewarded video, so presenting it follows the
        // rewarded path.
        CysaRel.getInstance().requestAd("unit-b", loadB, "user", AdEntry.AdType2.REWARDED_VIDEO);
        waitUntil(() -> !loadA.list.isEmpty() && !loadB.list.isEmpty());

        // Interstitial: bridge calls, install, close button, then autoload of the unit.
        Events a = new Events();
        ads.presentPlayableAd("unit-a", a);
        // open takes the next started intent, checks its activity class and builds that activity
        // through its whole setup.
        PlayableADActivity activity = open(PlayableADActivity.class);
        WebView web = find(activity, WebView.class);
        ShadowWebView shadowWeb = shadowOf(web);
        // The page load is posted to the main looper; idling lets it run before the loaded URL is
        // checked.
        idle();
        assertEquals(server.url("/a/video.html"), shadowWeb.getLastLoadedUrl());
        // A certificate error offers only to cancel the load.
        List<String> ssl = new ArrayList<>();
        // This handler records which of proceed and cancel the client calls. The dialog must hide
        // its positive button, and its negative button must call cancel.
        shadowWeb.getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override public void proceed() { ssl.add("proceed"); }
            @Override public void cancel() { ssl.add("cancel"); }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, server.url("/a/video.html")));
        AlertDialog sslDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, sslDialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        sslDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("cancel"), ssl);
        // The page script's bridge is registered under the name CysaRel; its no-argument methods
        // are invoked by reflection, as the page would call them.
        Object bridge = shadowWeb.getJavascriptInterface("CysaRel");
        call(bridge, "mediationStart");
        // goInstallApp starts an activity with the ad's market link, which is read back from the
        // application's started intents.
        call(bridge, "goInstallApp");
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.game", market.getDataString());
        showCloseButton(web);
        find(activity, CountDownCloseButton.class).performClick();
        // Closing evaluates a script on the page; passing this gesture result to its callback
        // makes the SDK send the gesture tracking.
        shadowWeb.getLastEvaluatedJavascriptCallback().onReceiveValue("{\"events\":[{\"center\":{\"x\":1,\"y\":2},\"videoTime\":3}]}");
        // Callbacks must arrive in this order: start from mediationStart, install from
        // goInstallApp, then closed.
        assertEquals(Arrays.asList("start", "install", "closed"), a.list);
        assertTrue(activity.isFinishing());
        // Tracking hits and the autoload request arrive from background threads, so the test waits
        // for at least five hits and a second unit-a ad request.
        waitUntil(() -> server.trackingHits().size() >= 5 && adRequests("unit-a") == 2);
        List<String> hits = server.trackingHits();
        for (String kind : new String[]{"present", "start", "click", "force_close"}) {
            assertTrue(kind + " " + hits, contains(hits, "/v1/tracking/a/" + kind + "?"));
        }
        // The event with center (1, 2) and videoTime 3 must appear as 1.0, 2.0 and 3.0 in the
        // URL-encoded data parameter.
        assertTrue(hits.toString(), contains(hits, "/v1/tracking/a/gesture?data=x%2Cy%2Ct%3A1.0%2C2.0%2C3.0%3A"));
        // The reload started by autoload reports to loadA, the first listener of unit-a, which
        // gives it a second loaded entry.
        waitUntil(() -> loadA.list.size() == 2);
        assertTrue(ads.canPresentAd("unit-a"));

        // Rewarded: the video ends into the landing page, close asks the confirm dialog.
        Events b = new Events();
        ads.presentPlayableAd("unit-b", b);
        PlayableADActivity rewarded = open(PlayableADActivity.class);
        WebView webB = find(rewarded, WebView.class);
        idle();
        showCloseButton(webB);
        // mediationEnd ends the video, reports finished and loads the landing page into the same
        // web view.
        call(shadowOf(webB).getJavascriptInterface("CysaRel"), "mediationEnd");
        idle();
        assertEquals(server.url("/b/landing.html"), shadowOf(webB).getLastLoadedUrl());
        // On this rewarded ad the close button opens a confirm dialog instead of closing; the ad
        // ends through the dialog's Close button.
        find(rewarded, CountDownCloseButton.class).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        findText(confirm.getWindow().getDecorView(), "Close").performClick();
        // No start event appears here because mediationStart was never called for unit-b.
        assertEquals(Arrays.asList("finished", "closed"), b.list);
        waitUntil(() -> contains(server.trackingHits(), "/v1/tracking/b/force_close?"));
        assertTrue(contains(server.trackingHits(), "/v1/tracking/b/finished?"));
        assertTrue(contains(server.trackingHits(), "/v1/tracking/b/landing?"));

        // Routing: yumi_self opens APIAdActivity on its cached page, other sources WebActivity.
        Events self = new Events(), other = new Events();
        ads.requestCysaRel(new JSONObject(json("{'response_target':'yumi_self','video_page_url':'http://c3.html','web_data':'<p/>'}")), self);
        ads.requestCysaRel(new JSONObject(json("{'response_target':'preview','source':2,'video_page_url':'http://d4.html'}")), other);
        // The yumi_self ad opens APIAdActivity with a file URL under the cache directory, while
        // the preview ad opens WebActivity.
        ads.presentPlayableAd(HashUtil.hash(String.valueOf(self.hashCode())), self);
        APIAdActivity api = open(APIAdActivity.class);
        assertTrue(shadowOf(find(api, WebView.class)).getLastLoadedUrl().startsWith("file://" + CacheDirProvider.getInstance(null).getCacheDir()));
        ads.presentPlayableAd(HashUtil.hash(String.valueOf(other.hashCode())), other);
        open(WebActivity.class);
        // A unit that has no cached ad reports an onAdsError with reason UNKNOWN to the listener
        // passed in.
        ads.presentPlayableAd("unit-none", other);
        assertEquals("error:UNKNOWN", other.list.get(other.list.size() - 1));
    }

    /** Page finished loading and reported its orientation: the close button counts down from 0. */
    private void showCloseButton(WebView web) {
        // Reports the page as finished at the URL last loaded, which makes the SDK evaluate a
        // script that asks for the orientation.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        idle();
        // Answers that script with a portrait orientation; after this the close button can be
        // clicked, since both units use a countdown of 0.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("{\"orientation\":\"PORTRAIT\",\"angle\":0}");
    }

    private <T extends Activity> T open(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each call to open takes the
        // next one; a null intent fails the test.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Requiring "&" or the end of the string after the unit id keeps, for example, a request for
     * unit-ab from counting as unit-a.
     */
    private int adRequests(String unit) {
        int n = 0;
        for (String hit : server.hits("/v1/ad?")) {
            if (hit.contains("ad_unit_id=" + unit + "&") || hit.endsWith("ad_unit_id=" + unit)) n++;
        }
        return n;
    }

    private String track(String name) {
        return server.url("/v1/tracking/" + name);
    }

    /**
     * Lets test JSON be written with single quotes; any apostrophe inside a value would be turned
     * into a quote as well.
     */
    private static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }

    /**
     * Matches by prefix because each recorded hit also carries its query string.
     */
    private static boolean contains(List<String> hits, String prefix) {
        for (String hit : hits) {
            if (hit.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * getDeclaredMethod finds only a no-argument method declared on the bridge's own class;
     * setAccessible also allows non-public ones.
     */
    private static void call(Object bridge, String method) throws Exception {
        Method m = bridge.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
    }

    private static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first search in child order that returns the first view of the type, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms for up to 10 seconds and idles the main looper on each pass so that
     * callbacks posted by background threads run; on expiry it fails with "timed out".
     */
    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
