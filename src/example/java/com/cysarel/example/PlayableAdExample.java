/*
 * Drives the SDK end to end under Robolectric against a loopback StubAdServer. run starts the
 * server, points ApiUrls at it and builds a host activity, then runs the interstitial flow and
 * then the native flow, and closes the server at the end. Each flow registers page, image and ad
 * JSON responses on the server and requests the ad. It then blocks in waitUntil, which advances
 * the main looper so callbacks posted there can run. The interstitial flow launches the presented
 * activity from the recorded intent and calls its JavaScript bridge; the native flow binds the ad
 * into a hand-built layout. Progress is printed, not asserted, except that waitUntil throws on a
 * ten-second timeout.
 */
package com.cysarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysarel.PlayLoadingListener;
import com.cysarel.PlayPreloadingListener;
import com.cysarel.PlayableInterstitial;
import com.cysarel.PlayableNativeAd;
import com.cysarel.constants.ApiUrls;
import com.cysarel.nativead.NativeAd;
import com.cysarel.nativead.NativeAdLoadListener;
import com.cysarel.nativead.NativeAdRender;
import com.cysarel.nativead.NativeEventListener;
import com.cysarel.nativead.ViewBinder;
import com.cysarel.stubserver.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Example: a playable interstitial and a native ad, served by the stub ad server on loopback and
 * shown under Robolectric (the host). Run it with
 * {@code mvn -q test -Dtest=PlayableAdExample -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayableAdExample {
    /**
     * Shared by both flows and closed in run's finally block, even when a flow throws.
     */
    private StubAdServer server;
    /**
     * Host activity whose application records the activities the SDK starts, read back with
     * getNextStartedActivity.
     */
    private Activity activity;
    /**
     * Either preload callback sets this, success or failure, so the wait ends in both cases and
     * the printed line shows which one happened.
     */
    private boolean loaded;
    /**
     * Stays null until onNativeAdLoaded fires; a failed load leaves it null, so the wait on it
     * times out with AssertionError.
     */
    private NativeAd nativeAd;

    @Test
    public void run() throws Exception {
        server = StubAdServer.start();
        try {
            // This must come before any request, so the SDK's ad requests reach the stub server
            // and not the default endpoint.
            ApiUrls.setBaseUrl(server.url("/v1/ad"));
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            interstitial();
            nativeAd();
        } finally {
            server.close();
        }
    }

    private void interstitial() throws Exception {
        server.serve("/pages/playable.html", "text/html", "<html><body>play me</body></html>".getBytes("UTF-8"));
        server.serve("/pages/landing.html", "text/html", "<html><body>get the game</body></html>".getBytes("UTF-8"));
        // Every URL in the ad JSON points back at the stub server. The four tracking lists
        // (landing, present, start, finished) are the four hits the flow waits for at its end.
        server.serveAd("interstitial-unit", "{\"video_page_url\":\"" + server.url("/pages/playable.html") + "\","
                + "\"landing_page_url\":\"" + server.url("/pages/landing.html") + "\","
                + "\"landing_page_opened_trackings\":[\"" + server.url("/v1/tracking?event=landing") + "\"],"
                + "\"show_force_close_button\":0,\"package_name\":\"com.example.game\","
                + "\"market_url\":[\"market://details?id=com.example.game\"],"
                + "\"present_trackings\":[\"" + server.url("/v1/tracking?event=present") + "\"],"
                + "\"video_start_trackings\":[\"" + server.url("/v1/tracking?event=start") + "\"],"
                + "\"video_finished_trackings\":[\"" + server.url("/v1/tracking?event=finished") + "\"]}");

        PlayableInterstitial ads = PlayableInterstitial.init(activity, "example-app");
        ads.requestCysaRel("interstitial-unit", new PlayPreloadingListener() {
            @Override
            public void onLoadFinished() {
                System.out.println("interstitial: onLoadFinished");
                loaded = true;
            }

            @Override
            public void onLoadFailed(int errorCode, String reason) {
                System.out.println("interstitial: onLoadFailed " + errorCode + " " + reason);
                loaded = true;
            }
        });
        // waitUntil steps the main looper between polls, which lets callbacks posted there run.
        waitUntil(() -> loaded);
        System.out.println("interstitial: canPresentAd = " + ads.canPresentAd("interstitial-unit"));

        ads.presentPlayableAd("interstitial-unit", new PlayLoadingListener() {
            @Override
            public void onVideoStart() {
                System.out.println("interstitial: onVideoStart");
            }

            @Override
            public void onVideoFinished() {
                System.out.println("interstitial: onVideoFinished");
            }

            @Override
            public void onLandingPageInstallBtnClicked() {
                System.out.println("interstitial: onLandingPageInstallBtnClicked");
            }

            @Override
            public void onAdsError(int errorCode, String reason) {
                System.out.println("interstitial: onAdsError " + errorCode + " " + reason);
            }

            @Override
            public void onAdClosed() {
                System.out.println("interstitial: onAdClosed");
            }
        });
        // presentPlayableAd starts an activity instead of showing anything directly. Robolectric
        // recorded that intent, and this builds the activity class it names, passing the intent so
        // its extras reach the activity.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        Activity presented = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // The first WebView found depth-first in the presented window is taken as the ad page.
        WebView page = find(presented.getWindow().getDecorView(), WebView.class);
        // Runs the work the activity posted during setup before the loaded URL is read.
        idle();
        System.out.println("interstitial: presented in " + presented.getClass().getSimpleName()
                + " showing " + shadowOf(page).getLastLoadedUrl());

        // What the page does: it plays its video to the end, the landing page opens, then the user
        // installs and closes the ad from the page.
        Object bridge = shadowOf(page).getJavascriptInterface("CysaRel");
        // Bridge methods are invoked by name, as the page's script would call them. Each call
        // idles the looper, so the SDK's reaction runs before the next call.
        callBridge(bridge, "mediationStart");
        callBridge(bridge, "mediationEnd");
        // onPageFinished is called by hand with the current URL, so the activity's WebViewClient
        // handles a finished load; the next print shows which URL is loaded afterwards.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        System.out.println("interstitial: now showing " + shadowOf(page).getLastLoadedUrl());
        callBridge(bridge, "goInstallApp");
        // The intent started by goInstallApp is the next one Robolectric recorded, and its data
        // URI is printed.
        System.out.println("interstitial: install opened " + shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
        callBridge(bridge, "closeWebView");
        // Tracking requests can still be in flight after the close, so this waits for at least the
        // four URLs the ad JSON lists.
        waitUntil(() -> server.trackingHits().size() >= 4);
        for (String hit : server.trackingHits()) {
            System.out.println("tracking hit: " + hit);
        }
    }

    private void nativeAd() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 16x16 PNG encoded by the platform gives the image loader decodable bytes; the
        // same bytes serve as both cover and icon.
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.serve("/img/cover.png", "image/png", png.toByteArray());
        server.serve("/img/icon.png", "image/png", png.toByteArray());
        server.serveAd("native-unit", "{\"native\":{\"type\":\"material\",\"material\":{\"title\":\"Castle Siege\","
                + "\"description\":\"Build, defend, conquer.\",\"ratios\":1.5,"
                + "\"image\":\"" + server.url("/img/cover.png") + "\",\"icon\":\"" + server.url("/img/icon.png") + "\"},"
                + "\"tracker\":{\"native_present_trackers\":[\"" + server.url("/v1/tracking?event=native_present") + "\"]}},"
                + "\"market_url\":[\"market://details?id=com.example.castle\"],\"package_name\":\"com.example.castle\"}");

        PlayableNativeAd ad = new PlayableNativeAd(activity, "example-app", "native-unit");
        // The binder ids must match the ids the layout below assigns: title 1, text 2, main image
        // 3, icon 4, action button 5.
        ad.setAdRender(new NativeAdRender(new ViewBinder.Builder(android.R.layout.simple_list_item_1)
                .titleId(1).textId(2).mainImageId(3).iconImageId(4).actionButtonId(5).build()));
        ad.setNativeAdLoadListener(new NativeAdLoadListener() {
            @Override
            public void onNativeAdLoaded(NativeAd loadedAd) {
                System.out.println("native: onNativeAdLoaded");
                nativeAd = loadedAd;
            }

            @Override
            public void onNativeAdFailed(int errorCode, String reason) {
                System.out.println("native: onNativeAdFailed " + errorCode + " " + reason);
            }
        });
        ad.loadAd();
        waitUntil(() -> nativeAd != null);

        // The app's layout, its views carrying the ViewBinder's ids.
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        View[] views = {new TextView(activity), new TextView(activity), new ImageView(activity),
                new ImageView(activity), new Button(activity)};
        // Ids are i + 1, so the TextViews get 1 and 2, the ImageViews 3 and 4, and the Button 5,
        // matching the ViewBinder.
        for (int i = 0; i < views.length; i++) {
            views[i].setId(i + 1);
            layout.addView(views[i], new LinearLayout.LayoutParams(200, 40));
        }
        activity.setContentView(layout);
        // The listener is set before renderAdView, so an impression reported while rendering
        // reaches it.
        nativeAd.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdImpressed(View view) {
                System.out.println("native: onAdImpressed");
            }

            @Override
            public void onAdClicked(View view) {
                System.out.println("native: onAdClicked");
            }
        });
        nativeAd.renderAdView(layout);
        // Images arrive asynchronously, so this waits until both ImageViews hold a drawable and
        // the server has logged the native present tracker.
        waitUntil(() -> ((ImageView) layout.findViewById(3)).getDrawable() != null
                && ((ImageView) layout.findViewById(4)).getDrawable() != null
                && server.count("/v1/tracking?event=native_present") > 0);
        System.out.println("native: title = " + ((TextView) layout.findViewById(1)).getText());
        System.out.println("native: text = " + ((TextView) layout.findViewById(2)).getText());
        System.out.println("native: cover image bound = " + (((ImageView) layout.findViewById(3)).getDrawable() != null));
        System.out.println("native: icon image bound = " + (((ImageView) layout.findViewById(4)).getDrawable() != null));
        // get(0) relies on the wait above having seen at least one hit.
        System.out.println("tracking hit: " + server.hits("/v1/tracking?event=native_present").get(0));
    }

    /**
     * Looks up a no-argument method by its exact name and opens access in case it is not public.
     * It idles the main looper after the call, so anything the method posted runs before the
     * caller goes on. An unknown name throws NoSuchMethodException.
     */
    private static void callBridge(Object bridge, String method) throws Exception {
        Method m = bridge.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(bridge);
        idle();
    }

    /**
     * Depth-first, pre-order search: the view itself is tested before its children, children go
     * left to right, and the first match wins. It returns null when nothing in the subtree
     * matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Runs the main looper's tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to ten seconds of wall time. Each round advances the main looper's clock by 50
     * ms, running delayed tasks that come due, then sleeps 20 ms of real time so worker threads
     * can make progress. The condition is checked once more after the loop, so one that turns true
     * right at the deadline still passes; otherwise it throws AssertionError.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
