/*
 * Base class for full-screen ad activities built around a WebView. onCreate looks up the ad in
 * AdCache by the id in EXTRA_PARC and finishes early when there is no payload. Otherwise it builds
 * a black FrameLayout holding the WebView, a centered progress bar and a countdown close button,
 * then calls the onCreated hook. Subclasses supply the JavaScript bridge and handle page finish,
 * close and force close, and the base class routes WebView callbacks, the back key and the confirm
 * dialog to them. The tracking helpers send the ad's tracking URLs with a replay_num query, plus
 * landing_page for landing-page events.
 */
package com.cysarel.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cysarel.AdEventReporter;
import com.cysarel.core.AdBean;
import com.cysarel.core.AdCache;
import com.cysarel.core.AdEntry;
import com.cysarel.net.TrackingReporter;
import com.cysarel.support.AdConfigStore;
import com.cysarel.support.AppInstaller;
import com.cysarel.support.Logger;
import com.cysarel.constants.StatusCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

abstract class BaseWebActivity extends Activity {
    private static final String TAG = "BaseWebActivity";

    static final String STYLE_LANDSCAPE = "LANDSCAPE";

    static final String EXTRA_PARC = "extra_parc";
    View mLoadingView;
    ConfirmDialog mConfirmDialog;
    WebView mWebview;
    CountDownCloseButton mCountDownCloseButton;
    AdBean mAdsResponse;
    String mTag;
    /**
     * Latched true once an error description contains ERR_ACCESS_DENIED; from then on the back key
     * closes the activity instead of navigating the page.
     */
    private boolean webviewHasAccessError;
    /**
     * Read first in onCreate because the view builders convert dp sizes with it.
     */
    private float density;

    int currentOrientation = 0;//0: portrait; 1: landscape; 2:landscape_reversed.
    /**
     * Only read by showCloseButton, where -90 selects the reversed landscape layout.
     */
    int videoAngle;

    private AdEntry mAdEntry;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;

        // getAdContent also sets mTag and mAdEntry, so both are ready before the null check below.
        mAdsResponse = getAdContent();
        if (mAdsResponse == null) {
            AdEventReporter.getInstance().report(mTag, StatusCode.UNKNOWN);
            finish();
            return;
        }

        // Reached only with a non-null entry, since a missing payload returns above.
        mAdEntry.setStatus(18);

        // The tag taken from the intent is replaced by the entry's own id, which every later
        // report uses.
        mTag = mAdEntry.getId();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Logger.debug(TAG, "web contents debugging enable");
                // Page debugging follows the logger's debug switch; the call is guarded against
                // IllegalArgumentException.
                WebView.setWebContentsDebuggingEnabled(Logger.debugEnabled);
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "setWebContentsDebuggingEnabled(true) : ", e);
            }
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.BLACK);
        frameLayout.setLayoutParams(layoutParams);
        // Children are stacked in add order: WebView at the bottom, spinner above it, close button
        // on top. addCloseButton reads mAdsResponse, so this must stay after the null check.
        addWebView(frameLayout);
        addProgressBar(frameLayout);
        addCloseButton(frameLayout);
        initConfirmDialog();
        setContentView(frameLayout, layoutParams);
        // Subclass hook, run after the content view is set so the WebView and loading view already
        // exist.
        onCreated();
    }

    protected void onCreated(){

    }

    /**
     * Returns the cached payload for the EXTRA_PARC id, or null when there is no intent, no entry
     * or no payload; in the last two cases the entry, which may be null, is passed to
     * AdEntry.applyStatus with status 0.
     */
    private AdBean getAdContent() {
        AdBean bean = null;
        Intent intent = getIntent();
        if (intent != null) {
            mTag = intent.getStringExtra(EXTRA_PARC);
            mAdEntry = AdCache.getInstance().findEntry(mTag);
            if (mAdEntry != null && mAdEntry.getPayload() != null){
                bean = mAdEntry.getPayload();
            } else {
                AdEntry.applyStatus(mAdEntry, 0);
            }
        }
        return bean;
    }

    private void addWebView(ViewGroup root) {
        mWebview = new WebView(this);
        // Stays invisible until a subclass's onPageFinished shows it, so only the spinner is
        // visible while the page loads.
        mWebview.setVisibility(View.INVISIBLE);
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets ad media start playing without a tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        Pair<Object, String> jsBridges = getJavascriptInterfaceAndName();
        // The bridge is registered under the subclass's name before onCreated loads any page, so
        // page scripts can see it from the first load.
        mWebview.addJavascriptInterface(jsBridges.first, jsBridges.second);
        mWebview.setWebViewClient(new AdWebViewClient());
        mWebview.setWebChromeClient(new AdWebChromeClient());
        root.addView(mWebview);

        AdConfigStore configStore = AdConfigStore.getInstance(this);
        String ua = mWebview.getSettings().getUserAgentString();
        // The WebView's user agent string is stored in the config store while the view is built.
        configStore.storeUserAgent(ua);
    }

    private void addProgressBar(ViewGroup root) {
        mLoadingView = new ProgressBar(this);
        // 25 dp square spinner; at density 2.0 that is 50 px.
        int size = (int) (density * 25);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        root.addView(mLoadingView, params);
    }

    private void addCloseButton(ViewGroup root) {
        mCountDownCloseButton = new CountDownCloseButton(this);
        mCountDownCloseButton.setVisibility(View.GONE);

        int padding = (int) (3 * density);
        mCountDownCloseButton.setPadding(padding, padding, padding, padding);

        // 30 dp square button with 3 dp padding and 10 dp margins; at density 3.0 that is 90 px, 9
        // px and 30 px.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (30 * density), (int) (30 * density));
        int margin = (int) (10 * density);
        params.setMargins(margin, margin, margin, margin);
        mCountDownCloseButton.setLayoutParams(params);

        mCountDownCloseButton.setCloseClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseButtonClicked();
            }
        });

        // The count starts from the countdown length when countdown is enabled and from the close
        // button delay otherwise.
        if (mAdsResponse.isCountdownEnabled()) {
            mCountDownCloseButton.setCount(mAdsResponse.getCountdownSeconds());
        } else {
            mCountDownCloseButton.setCount(mAdsResponse.getCloseButtonDelay());
        }
        root.addView(mCountDownCloseButton);
    }

    private void initConfirmDialog() {
        mConfirmDialog = new ConfirmDialog(this);
        // Only the close choice is forwarded, to onForceCloseButtonClicked; continue only
        // dismisses, and any dismissal reaches onConfirmDialogDismissed.
        mConfirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCloseClicked() {
                onForceCloseButtonClicked();
            }

            @Override
            public void onContinueClicked() {
            }
        });
        mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onConfirmDialogDismissed();
            }
        });
    }

    abstract void onPageFinished(String url);

    abstract void onCloseButtonClicked();

    void onConfirmDialogDismissed() {

    }

    abstract void onForceCloseButtonClicked();

    /**
     * @param url
     * @return true if current url support use go back, otherwise false
     */
    boolean currentUrlCanBack(String url) {
        // The default blocks in-page back navigation; subclasses override this to allow it for
        // some URLs.
        return false;
    }

    /**
     * Sent as replay_num in every tracking report; it stays 0 unless a subclass overrides it.
     */
    int getCurrentReplayCount() {
        return 0;
    }

    abstract Pair<Object, String> getJavascriptInterfaceAndName();

    /**
     * Sets currentOrientation: LANDSCAPE with videoAngle -90 gives 2, any other LANDSCAPE gives 1,
     * and any other style gives 0. The countdown is then started or stopped.
     */
    void showCloseButton(String style, boolean isCountdownEnable) {
        if (STYLE_LANDSCAPE.equals(style)) {
            if (videoAngle == -90) {
                currentOrientation = 2;
                mCountDownCloseButton.showLandscapeReversed();
            } else {
                currentOrientation = 1;
                mCountDownCloseButton.showLandscape();
            }
        } else {
            mCountDownCloseButton.showPortrait();
            currentOrientation = 0;
        }

        if (isCountdownEnable) {
            mCountDownCloseButton.startCountDown();
        } else {
            mCountDownCloseButton.stopCountDown();
        }
    }

    void hideCloseButton() {
        mCountDownCloseButton.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // A visible spinner means the page has not finished, and an access-denied error
                // means no usable page, so both fall back to the default back handling.
                if (mLoadingView.getVisibility() == View.VISIBLE || webviewHasAccessError) {
                    //if page load not finished; just close
                    handled = super.onKeyDown(keyCode, event);
                } else {
                    //if the current url allows it, let the web view go back
                    String url = mWebview.getUrl();
                    if (currentUrlCanBack(url) && mWebview.canGoBack()) {
                        mWebview.goBack();
                    }
                    //if web view can not go back anymore; do nothing. the back button will disable
                    handled = true;
                }
                break;
            }
            default: {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mWebview is null when onCreate returned before building the views.
        if (mWebview != null) {
            mWebview.destroy();
        }
    }

    private class AdWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            // Posted so the subclass hook runs on the WebView's thread after this callback
            // returns.
            view.post(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    BaseWebActivity.this.onPageFinished(url);
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView; returning true stops the default
            // handling.
            mWebview.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.debug(TAG, "onReceivedError: " + error);
            // The description is only read from API 23 up, where WebResourceError provides it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && error.getDescription() != null) {
                String description = error.getDescription().toString();
                webviewHasAccessError |= description.contains("ERR_ACCESS_DENIED");
            }
        }

        @Override
        public void onReceivedSslError(final WebView v, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebActivity.this);
            String message = "SSL Certificate error.";
            // Codes not listed here keep the generic message.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
            }

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            // The dialog's only button cancels the handler, which stops the page load at the
            // certificate error.
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.create().show();
        }
    }

    private class AdWebChromeClient extends WebChromeClient{
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            super.onConsoleMessage(consoleMessage);
            // Returning true marks the message as handled, so console output is suppressed when
            // debug logging is off and passed on when it is on.
            return !Logger.debugEnabled;
        }
    }

    void reportAdPresent() {
        reportWithReplayQuery(mAdsResponse.getPresentTrackings());
    }

    void reportForceClose() {
        // Single tracking URLs are wrapped in a one-element list to reuse the list-based reporter.
        reportWithReplayQuery(Collections.singletonList(mAdsResponse.getForceCloseTracking()));
    }

    void reportVideoStart() {
        reportWithReplayQuery(mAdsResponse.getVideoStartTrackings());
    }

    void reportVideoFinished() {
        reportWithReplayQuery(mAdsResponse.getVideoFinishedTrackings());
    }

    void reportVideoLoadFailed() {
        reportWithReplayQuery(mAdsResponse.getVideoLoadFailedTrackings());
    }

    void reportGestureData(String gestureData) {
        reportWithReplayQuery(Collections.singletonList(mAdsResponse.getGestureTracking(gestureData)));
    }

    void reportLandingPageOpened(String landingPage) {
        reportWithReplayQueryAndLandingPageQuery(mAdsResponse.getLandingPageOpenedTrackings(), landingPage);
    }

    void reportLandingPageDismissed(String landingPage) {
        reportWithReplayQueryAndLandingPageQuery(mAdsResponse.getLandingPageDismissedTrackings(), landingPage);
    }

    void reportLandingPageClicked(String landingPage) {
        reportWithReplayQueryAndLandingPageQuery(mAdsResponse.getLandingPageClickedTrackings(), landingPage);
    }

    void reportVideoPageClicked() {
        reportWithReplayQuery(mAdsResponse.getVideoPageClickedTrackings());
    }

    private void reportDownloadStart() {
        reportWithReplayQuery(mAdsResponse.getDownloadStartTrackings());
    }

    /**
     * With native download, download start is reported only when AppInstaller accepts the request;
     * otherwise the app market is opened. Either failure shows a toast.
     */
    void startInstall() {
        if (mAdsResponse.isNativeDownload()) {
            if (AppInstaller.downloadAndInstall(BaseWebActivity.this, mAdsResponse.getPackageName(), mAdsResponse.getDownloadUrl())) {
                reportDownloadStart();
            } else {
                Toast.makeText(BaseWebActivity.this, "Download app failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            boolean success = AppInstaller.openAppMarket(BaseWebActivity.this, mAdsResponse.getMarketUrl(), mAdsResponse.getPackageName());
            if (!success) {
                Toast.makeText(BaseWebActivity.this, "Open App Market failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void reportWithReplayQueryAndLandingPageQuery(List<String> urls, String landingPage) {

        String landingPageValue = landingPage;
        // Null or empty landing pages are sent as an empty string, so the landing_page key is
        // always present.
        if (TextUtils.isEmpty(landingPage)) {
            landingPageValue = "";
        }
        HashMap<String, String> queries = new HashMap<>(2);
        //noinspection ConstantConditions
        queries.put("replay_num", String.valueOf(getCurrentReplayCount()));
        queries.put("landing_page", landingPageValue);
        TrackingReporter.reportTracking(this, urls, queries);
    }

    private void reportWithReplayQuery(List<String> urls) {
        HashMap<String, String> queries = new HashMap<>(1);
        //noinspection ConstantConditions
        queries.put("replay_num", String.valueOf(getCurrentReplayCount()));
        TrackingReporter.reportTracking(this, urls, queries);
    }
}
