/*
 * Drives native ads end to end against a local stub ad server: it loads material and express
 * payloads, renders them into an app layout or an express WebView, counts impressions, and routes
 * taps to downloads, the landing page, the playable ad or the market. setUp resets the CysaRel
 * singleton, points ApiUrls at the stub and serves the three images every payload names, and
 * adJson builds the payload each test serves. Listener callbacks fill the shared fields failures,
 * impressions, clicks and loaded. waitUntil pumps the main looper while background requests
 * finish, and stub hit counts confirm which trackers fired.
 */
package com.cysarel.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.cysarel.CysaRel;
import com.cysarel.PlayableNativeAd;
import com.cysarel.PlayableNativeExpressAd;
import com.cysarel.constants.ApiUrls;
import com.cysarel.constants.StatusCode;
import com.cysarel.presenter.NativeAdLandingPageActivity;
import com.cysarel.presenter.PlayableADActivity;
import com.cysarel.stubserver.StubAdServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    /**
     * Distinct bodies for the landing page and the express HTML, so assertions can tell which one
     * a WebView loaded.
     */
    private static final String LANDING_HTML = "<html><body>landing</body></html>";
    private static final String EXPRESS_HTML = "<html><body>express</body></html>";

    private StubAdServer server;
    private Activity activity;
    private LinearLayout content;
    /**
     * Error codes in the order onNativeAdFailed delivered them.
     */
    private final List<Integer> failures = new ArrayList<>();
    private final List<View> impressions = new ArrayList<>();
    private final List<View> clicks = new ArrayList<>();
    /**
     * The last ad passed to onNativeAdLoaded; it stays null while no load succeeds.
     */
    private NativeAd loaded;

    /**
     * Shared by every ad a test loads, so one test can collect failures from several ads in a
     * single list.
     */
    private final NativeAdLoadListener loadListener = new NativeAdLoadListener() {
        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            loaded = nativeAd;
        }

        @Override
        public void onNativeAdFailed(int errorCode, String reason) {
            failures.add(errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test a new Application, while CysaRel keeps the first it was given
        // and launches the playable ad with it: start each test from a fresh CysaRel.
        Field instance = CysaRel.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = StubAdServer.start();
        // The SDK's ad requests go to the stub's ad endpoint, where serveAd registers a payload
        // for each unit id.
        ApiUrls.setBaseUrl(server.url("/v1/ad"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(content);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One 8x8 PNG is served under three paths, backing the main image, icon and playable
        // button that adJson names.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        for (String name : new String[]{"main", "icon", "button"}) {
            server.serve("/img/" + name + ".png", "image/png", png.toByteArray());
        }
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A native ad JSON of this type; its payload downloads the app itself or opens the market. */
    private String adJson(String type, String landingCode, boolean nativeDownload) throws Exception {
        // Each tracker list holds one URL on its own tracking path, so server counts show how many
        // present, click, playable and download reports were sent of each kind.
        JSONObject nativeObj = new JSONObject()
                .put("type", type)
                .put("material", new JSONObject()
                        .put("title", "Title").put("description", "Text").put("ratios", 1.5)
                        .put("image", server.url("/img/main.png")).put("icon", server.url("/img/icon.png"))
                        .put("playable_button", server.url("/img/button.png")))
                .put("html", new JSONObject().put("ratios", 2.5).put("html_content", EXPRESS_HTML))
                .put("tracker", new JSONObject()
                        .put("native_present_trackers", urls("/v1/tracking/present"))
                        .put("click_from_native_trackers", urls("/v1/tracking/click"))
                        .put("click_trigger_playable_trackers", urls("/v1/tracking/playable")));
        // Without a landing code, video and cover taps open the market URL instead of the landing
        // page, which the express test relies on.
        if (landingCode != null) {
            nativeObj.put("native_landing_code", landingCode);
        }
        // native_download chooses between fetching download_url through DownloadManager and
        // opening the market URL.
        return new JSONObject().put("native", nativeObj)
                .put("video_page_url", server.url("/page/video.html"))
                .put("market_url", new JSONArray().put("market://details?id=com.example.game"))
                .put("package_name", "com.example.game")
                .put("download_url", server.url("/app.apk"))
                .put("native_download", nativeDownload)
                .put("download_start_trackings", urls("/v1/tracking/download"))
                .toString();
    }

    private JSONArray urls(String path) {
        return new JSONArray().put(server.url(path));
    }

    /**
     * Runs up to 200 rounds. Each round advances the main looper's clock by 50 ms so delayed posts
     * fire, then sleeps 20 ms so network threads progress. The check is asserted at the end,
     * failing with timed out if it is still false.
     */
    private void waitUntil(Check check) throws Exception {
        for (int i = 0; i < 200 && !check.ok(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", check.ok());
    }

    private interface Check {
        boolean ok();
    }

    private NativeAd loadMaterialAd(String unit, boolean nativeDownload) throws Exception {
        server.serveAd(unit, adJson("material", LANDING_HTML, nativeDownload));
        PlayableNativeAd ad = new PlayableNativeAd(activity, "app-1", unit);
        // Ids 1 to 6 match those that buildLayout gives its title, text, main image, icon, button
        // and player views; simple_list_item_1 is the layout that createAdView inflates.
        ad.setAdRender(new NativeAdRender(new ViewBinder.Builder(android.R.layout.simple_list_item_1)
                .titleId(1).textId(2).mainImageId(3).iconImageId(4).actionButtonId(5).playerId(6).build()));
        ad.setNativeAdLoadListener(loadListener);
        ad.loadAd();
        waitUntil(() -> loaded != null);
        return loaded;
    }

    /** The app's layout, built from views carrying the ViewBinder's ids. */
    private ViewGroup buildLayout() {
        // View i gets id i+1, in the same order as the ViewBinder ids. Each has a fixed 100x20
        // size and is attached under the activity's content so it can be measured as visible.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        View[] views = {new TextView(activity), new TextView(activity), new ImageView(activity),
                new ImageView(activity), new Button(activity), new VideoView(activity)};
        for (int i = 0; i < views.length; i++) {
            views[i].setId(i + 1);
            layout.addView(views[i], new LinearLayout.LayoutParams(100, 20));
        }
        content.addView(layout);
        return layout;
    }

    private void showAndCountImpressions(NativeAd nativeAd, View adView) throws Exception {
        nativeAd.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdImpressed(View view) {
                impressions.add(view);
            }

            @Override
            public void onAdClicked(View view) {
                clicks.add(view);
            }
        });
        nativeAd.renderAdView(adView);
        // Waits for the first impression callback and its present tracker; the relayouts that
        // follow show that neither is repeated.
        waitUntil(() -> !impressions.isEmpty() && server.count("/v1/tracking/present") > 0);
        // every later pass reports the view fully visible again; still one impression
        for (int i = 0; i < 5; i++) {
            adView.requestLayout();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        // Real time for any duplicate tracker request to reach the stub before the counts are
        // checked.
        Thread.sleep(200);
        assertEquals(1, impressions.size());
        assertEquals(1, server.count("/v1/tracking/present"));
    }

    private Intent nextStarted() {
        // Pops the next activity intent started through the application; each call consumes one,
        // so calls must follow the order of the taps.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private static void callBridge(WebView webView, String method) throws Exception {
        // The bridge is the JavaScript interface registered under the name native. Its no-argument
        // method is invoked by reflection, then the main looper is idled so work posted by the
        // call runs before the caller asserts.
        Object bridge = shadowOf(webView).getJavascriptInterface("native");
        Method m = bridge.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void materialAdLoadsRendersImpressesOnceAndRoutesTaps() throws Exception {
        NativeAd nativeAd = loadMaterialAd("unit-material", true);
        // createAdView inflates the binder's layout, here simple_list_item_1 with its text1 view.
        assertNotNull(nativeAd.createAdView(activity, content).findViewById(android.R.id.text1));

        ViewGroup layout = buildLayout();
        showAndCountImpressions(nativeAd, layout);
        assertEquals("Title", ((TextView) layout.findViewById(1)).getText().toString());
        assertEquals("Text", ((TextView) layout.findViewById(2)).getText().toString());
        // Images load asynchronously; the button's background comes from the playable_button
        // image.
        waitUntil(() -> ((ImageView) layout.findViewById(3)).getDrawable() != null
                && ((ImageView) layout.findViewById(4)).getDrawable() != null
                && layout.findViewById(5).getBackground() != null);

        // cover: click trackers, then the app is downloaded and the download trackers sent
        layout.findViewById(1).performClick();
        // native_download is true, so the cover tap queued one DownloadManager request.
        assertEquals(1, downloads().getRequestCount());
        // video: the landing page opens with the landing html
        layout.findViewById(6).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent landing = nextStarted();
        assertEquals(NativeAdLandingPageActivity.class.getName(), landing.getComponent().getClassName());
        // The landing intent carries the payload's native_landing_code under the extra
        // content_html.
        assertEquals(LANDING_HTML, landing.getStringExtra("content_html"));
        // button: the playable ad is presented
        layout.findViewById(5).performClick();
        assertEquals(PlayableADActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Three taps give three onAdClicked calls, but the trackers split: cover and video send
        // click trackers (2), the button sends the playable tracker (1), and the download adds its
        // own tracker (1).
        assertEquals(3, clicks.size());
        waitUntil(() -> server.count("/v1/tracking/click") == 2 && server.count("/v1/tracking/playable") == 1
                && server.count("/v1/tracking/download") == 1);

        // the same ad in an express view: a tap in the page opens the landing page
        NativeAdExpressView expressView = new NativeAdExpressView(activity);
        content.addView(expressView);
        nativeAd.renderAdView(expressView);
        // The express view's first child is its WebView.
        callBridge((WebView) expressView.getChildAt(0), "nativeVideoDidClick");
        assertEquals(NativeAdLandingPageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void expressAdLoadsPlaysOnImpressionAndRoutesBridgeClicks() throws Exception {
        // An html payload with no landing code and native_download false.
        server.serveAd("unit-html", adJson("html", null, false));
        PlayableNativeExpressAd ad = new PlayableNativeExpressAd(activity, "app-1", "unit-html");
        ad.setNativeAdLoadListener(loadListener);
        ad.loadAd();
        waitUntil(() -> loaded != null);

        NativeAdExpressView expressView = new NativeAdExpressView(activity);
        content.addView(expressView);
        WebView webView = (WebView) expressView.getChildAt(0);
        // nativeCanPlay arrives before the ad is rendered; once the impression happens the WebView
        // is sent javascript:PLAY(), as asserted below.
        callBridge(webView, "nativeCanPlay");
        showAndCountImpressions(loaded, expressView);
        // The express page is the payload's html_content, loaded through loadDataWithBaseURL.
        assertEquals(EXPRESS_HTML, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertEquals("javascript:PLAY()", shadowOf(webView).getLastLoadedUrl());

        // video and cover: no landing code, so the market opens; button: the playable ad
        callBridge(webView, "nativeVideoDidClick");
        assertEquals("market://details?id=com.example.game", nextStarted().getDataString());
        callBridge(webView, "nativeCoverImageDidClick");
        assertEquals("market://details?id=com.example.game", nextStarted().getDataString());
        callBridge(webView, "nativeButtonClick");
        assertEquals(PlayableADActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(3, clicks.size());
        waitUntil(() -> server.count("/v1/tracking/click") == 2 && server.count("/v1/tracking/playable") == 1);
    }

    @Test
    public void landingPageShowsItsHtmlAndItsButtonInstalls() throws Exception {
        NativeAd nativeAd = loadMaterialAd("unit-landing", true);
        ViewGroup layout = buildLayout();
        nativeAd.renderAdView(layout);
        layout.findViewById(6).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));

        // Builds the landing activity from the intent that the tap started.
        NativeAdLandingPageActivity page = Robolectric.buildActivity(NativeAdLandingPageActivity.class, nextStarted())
                .setup().get();
        // Not finishing shows the activity accepted the intent's content.
        assertFalse(page.isFinishing());
        ViewGroup container = (ViewGroup) page.findViewById(android.R.id.content);
        // The express view sits inside the first child of the content frame, and its WebView is
        // its own first child.
        NativeAdExpressView adView = (NativeAdExpressView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        WebView webView = (WebView) adView.getChildAt(0);
        assertEquals(LANDING_HTML, shadowOf(webView).getLastLoadDataWithBaseURL().data);

        // On the landing page the button downloads the app from download_url, because
        // native_download is true, and sends the download tracker once.
        callBridge(webView, "nativeButtonClick");
        assertEquals(1, downloads().getRequestCount());
        assertEquals(server.url("/app.apk"), shadowOf(downloads().getRequest(0)).getUri().toString());
        waitUntil(() -> server.count("/v1/tracking/download") == 1);
    }

    @Test
    public void wrongPayloadTypeAndMissingIdsFail() throws Exception {
        // each loader refuses the other's payload type
        server.serveAd("unit-html", adJson("html", null, false));
        PlayableNativeAd material = new PlayableNativeAd(activity, "app-1", "unit-html");
        // A render with a null binder; loading fails on the payload type before anything is
        // rendered.
        material.setAdRender(new NativeAdRender(null));
        material.setNativeAdLoadListener(loadListener);
        material.loadAd();
        server.serveAd("unit-material", adJson("material", null, false));
        PlayableNativeExpressAd express = new PlayableNativeExpressAd(activity, "app-1", "unit-material");
        express.setNativeAdLoadListener(loadListener);
        express.loadAd();
        // Both codes are the same, so the order in which the two failures arrive does not matter.
        waitUntil(() -> failures.size() == 2);
        assertEquals(StatusCode.KEY_ERROR.code, (int) failures.get(0));
        assertEquals(StatusCode.KEY_ERROR.code, (int) failures.get(1));

        // missing unit id: refused before any request
        PlayableNativeAd noUnit = new PlayableNativeAd(activity, "app-1", "");
        noUnit.setNativeAdLoadListener(loadListener);
        noUnit.loadAd();
        // Read straight after loadAd without waiting, so this failure is reported synchronously.
        assertEquals(StatusCode.REQUEST_PARAMS_ERROR.code, (int) failures.get(2));

        // a failed request reaches the listener too
        server.failAd("unit-down", 500);
        PlayableNativeAd down = new PlayableNativeAd(activity, "app-1", "unit-down");
        down.setNativeAdLoadListener(loadListener);
        down.loadAd();
        // The fourth failure comes from the 500 response; no ad in this test ever loads, so loaded
        // stays null.
        waitUntil(() -> failures.size() == 4);
        assertTrue(loaded == null);
    }
}
