/*
 * Checks how ClickHandler.handleClick acts on an ad according to its clickAction, using ads built
 * by AdResponseParser and links served by a StubAdServer started fresh for each test. Action 1
 * downloads through DownloadManager, asking first when the confirm switch for the ad's
 * downloadConfirm type is on; action 2 opens the built-in browser dialog; action 5 opens the store
 * for the package. Action 3, and action 1 with the GooglePlayVersions setting on, start an
 * activity for the link. Results are read from Robolectric shadows: download requests, started
 * activities and the latest dialog.
 */
package com.zenrimex.android.sdk.ads.self.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.cysarel.stubserver.StubAdServer;
import com.zenrimex.android.sdk.ads.config.SdkInfo;
import com.zenrimex.android.sdk.ads.publish.YumiSettings;
import com.zenrimex.android.sdk.ads.publish.enumbean.AdType;
import com.zenrimex.android.sdk.ads.self.entity.AdContent;
import com.zenrimex.android.sdk.ads.self.ui.AdView;
import com.zenrimex.android.sdk.ads.utils.widget.WebViewFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** ClickHandler routes a click by the ad's clickAction; the ads come from AdResponseParser. */
@RunWith(RobolectricTestRunner.class)
public class ClickHandlerTest {

    private StubAdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = StubAdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
        // Both switches are static, so they are turned back off to keep later tests from
        // inheriting them.
        SdkInfo.interstitialEnabled = false;
        YumiSettings.setGooglePlayVersions(false);
    }

    private static AdContent ad(String bid) throws Exception {
        // Same wrapper as the parser tests without an appId; only the AdContent is returned.
        return AdResponseParser.parse(new JSONObject("{\"seatbid\":[{\"bid\":[" + bid + "]}]}")).getAdContent();
    }

    private static int downloads() {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Counts requests the shadow DownloadManager has accepted; nothing is actually downloaded.
        return shadowOf(dm).getRequestCount();
    }

    private static String download(int id) {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(dm).getRequest(id)).getUri().toString();
    }

    private Intent started() {
        // Pops the next started intent, so a second call returns null once it has been consumed.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void downloadActionDownloadsAtOnceOrAfterConfirming() throws Exception {
        String apk = server.url("/app.apk");
        // No downloadConfirm and the switch off, so the download is queued at once.
        ClickHandler.handleClick(ad("{\"clickAction\":1,\"type\":\"1\",\"packageName\":\"com.example.game\",\"resUrl\":\"" + apk + "\"}"),
                activity, null, AdType.TYPE_INTERSTITIAL);
        assertEquals(1, downloads());
        // The queued URI is the resUrl unchanged.
        assertEquals(apk, download(0));

        // the confirm switch of the ad's downloadConfirm type (4: interstitial) is on: ask first
        SdkInfo.interstitialEnabled = true;
        AdContent confirmed = ad("{\"clickAction\":1,\"downloadConfirm\":4,\"resUrl\":\"" + apk + "\"}");
        // With downloadConfirm 4 and interstitialEnabled on, the click only opens a dialog, so the
        // count stays at 1 until the positive button is pressed.
        ClickHandler.handleClick(confirmed, activity, null, AdType.TYPE_INTERSTITIAL);
        assertEquals(1, downloads());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted before the count is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, downloads());

        // declined: the link opens in the built-in browser instead (not for media ads)
        ClickHandler.handleClick(confirmed, activity, null, AdType.TYPE_INTERSTITIAL);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        // The declined link loads in the browser dialog's WebView, and no download is queued.
        assertEquals(apk, shadowOf(firstWebView(browser)).getLastLoadedUrl());
        assertEquals(2, downloads());

        ClickHandler.handleClick(confirmed, activity, null, AdType.TYPE_MEDIA);
        AlertDialog mediaAsk = ShadowAlertDialog.getLatestAlertDialog();
        mediaAsk.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For a media ad, declining opens no browser: the confirm dialog is still the latest
        // dialog and no download is added.
        assertEquals(mediaAsk, ShadowDialog.getLatestDialog());
        assertEquals(2, downloads());
    }

    private static WebView firstWebView(Dialog dialog) {
        // The WebView is taken as the first child of the dialog's content view, so this helper
        // relies on that layout.
        android.view.ViewGroup content = dialog.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void serverResolvedClickFillsTouchMacrosThenDownloadsTheResolvedLink() throws Exception {
        String real = server.url("/real.apk");
        // The stub answers the click URL with JSON whose data.dstlink holds the real download
        // link.
        server.serve("/click", "application/json",
                ("{\"data\":{\"dstlink\":\"" + real + "\",\"clickid\":\"c7\"}}").getBytes("UTF-8"));
        AdContent content = ad("{\"clickAction\":1,\"type\":\"9\",\"resUrl\":\""
                + server.url("/click?dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__") + "\"}");
        AdView adView = (AdView) WebViewFactory.createWebView(activity);
        long t = SystemClock.uptimeMillis();
        // Down at (10, 20) and up at (30, 40), which become dx=10&dy=20&ux=30&uy=40 in the request
        // checked below.
        adView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        adView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 30f, 40f, 0));

        ClickHandler.handleClick(content, activity, adView, AdType.TYPE_INTERSTITIAL);
        // The click link is fetched off the main thread, so this polls up to 100 times at 50 ms
        // until a download is queued.
        for (int i = 0; i < 100 && downloads() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("/click?dx=10&dy=20&ux=30&uy=40", server.hits("/click").get(0));
        // The ad's resUrl is replaced by the resolved link, so the download and any later click
        // use it.
        assertEquals(real, content.getResUrl());
        assertEquals(real, download(0));
    }

    @Test
    public void browserActionOpensTheBuiltInBrowser() throws Exception {
        final boolean[] dismissed = {false};
        String page = server.url("/landing.html");
        // This overload also takes a dismiss listener, which is called when the browser dialog
        // closes.
        ClickHandler.handleClick(ad("{\"clickAction\":2,\"resUrl\":\"" + page + "\"}"), activity, null,
                AdType.TYPE_INTERSTITIAL, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissed[0] = true;
                    }
                });
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        assertEquals(page, shadowOf(firstWebView(browser)).getLastLoadedUrl());
        // The page stays inside the app: no external activity is started.
        assertNull(started());
        browser.dismiss();
        // The dismiss callback is only delivered once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dismissed[0]);
    }

    @Test
    public void appStoreActionOpensTheStoreElseTheLink() throws Exception {
        String link = server.url("/landing.html");
        ClickHandler.handleClick(ad("{\"clickAction\":5,\"packageName\":\"com.example.game\",\"appStorePackage\":\"com.store\",\"resUrl\":\""
                + link + "\"}"), activity, null, AdType.TYPE_INTERSTITIAL);
        Intent store = started();
        // The market URI is built from packageName, and the intent is limited to the
        // appStorePackage app.
        assertEquals("market://details?id=com.example.game", store.getDataString());
        assertEquals("com.store", store.getPackage());
        // Only one activity was started for the store click.
        assertNull(started());

        // no package: the default view of the link
        ClickHandler.handleClick(ad("{\"clickAction\":5,\"resUrl\":\"" + link + "\"}"), activity, null, AdType.TYPE_INTERSTITIAL);
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    @Test
    public void otherActionsViewTheLinkAndGooglePlayVersionsNeverDownload() throws Exception {
        String link = server.url("/landing.html");
        ClickHandler.handleClick(ad("{\"clickAction\":3,\"resUrl\":\"" + link + "\"}"), activity, null, AdType.TYPE_INTERSTITIAL);
        assertEquals(link, started().getDataString());

        // With this setting on, the download action opens the link instead and queues nothing.
        YumiSettings.setGooglePlayVersions(true);
        ClickHandler.handleClick(ad("{\"clickAction\":1,\"resUrl\":\"" + link + "\"}"), activity, null, AdType.TYPE_INTERSTITIAL);
        assertEquals(link, started().getDataString());
        assertEquals(0, downloads());

        // no link: nothing happens
        ClickHandler.handleClick(ad("{\"clickAction\":3}"), activity, null, AdType.TYPE_INTERSTITIAL);
        assertNull(started());
        // Passes both when no dialog was ever created and when the latest one is no longer
        // showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
