/*
 * Shows an interstitial ad inside a dialog that holds a WebView. loadAd downloads the cached
 * creative through CacheDownloader, builds the views and the dialog, and loads the cached page
 * from a file URL. ProxyWebViewClient then watches the page with a 4-second timeout and a 1-second
 * progress recheck before marking it prepared: type 1 reports onLoaded and waits for startAd,
 * while other types show at once. The page calls onVideoFinished through the JavaScript bridge,
 * which starts the close countdown and may load a cached landing page in the same WebView.
 * loadState and playState are shared by the WebView callbacks, the bridge thread and the
 * visibility listener, and startAd does nothing until loadState is VIDEO_PREPARED.
 */
package com.zenrimex.android.sdk.ads.self.ads.interstitial;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zenrimex.android.sdk.ads.publish.YumiDebug;
import com.zenrimex.android.sdk.ads.publish.enumbean.AdType;
import com.zenrimex.android.sdk.ads.self.entity.AdContent;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.self.entity.Failed;
import com.zenrimex.android.sdk.ads.self.request.ClickHandler;
import com.zenrimex.android.sdk.ads.self.download.CacheDownloader;
import com.zenrimex.android.sdk.ads.self.ui.AdDialog;
import com.zenrimex.android.sdk.ads.self.ui.AdView;
import com.cysarel.presenter.CountDownCloseButton;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.collection.CollectionUtils;
import com.zenrimex.android.sdk.ads.utils.common.DeepLinkOpener;
import com.zenrimex.android.sdk.ads.utils.device.PhoneInfoGetter;
import com.zenrimex.android.sdk.ads.utils.device.WindowSizeUtils;
import com.zenrimex.android.sdk.ads.utils.views.YumiWebviewClient;
import com.zenrimex.android.sdk.ads.utils.widget.WebViewFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Internal use, 插页式视频
 */
class InSetInterstitialAdsProxy implements AdDialog.AdVisibilityListener {
    
    /**
     * Bound to the looper of the thread that constructs the proxy, so the timeout and
     * progress-recheck runnables of ProxyWebViewClient run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private static String TAG = "InSetInterstitialAdsProxy";
    
    /**
     * 加载状态
     */
    public enum VideoState {
        /**
         * loadState only takes VIDEO_LOADING, LANDINGPAGE_LOADING and VIDEO_PREPARED; playState
         * only takes VIDEO_NOTSHOW and VIDEO_SHOWING.
         */
        VIDEO_LOADING,// 视频加载中
        VIDEO_SHOWING,// 视频展示中
        VIDEO_NOTSHOW,// 视频插屏未显示
        LANDINGPAGE_LOADING, // landingPage加载中
        VIDEO_PREPARED, // 插屏资源加载完毕
    }
    
    /**
     * onLoaded fires only for ad type 1, onRequestFailed when the download code is not "to" or the
     * dialog could not be built, and onFailed with SHOW_TIMEOUT when a page misses the 4-second
     * limit.
     */
    public static abstract class InterstitialListener {
        
        public abstract void onVideoFinished();
        
        public abstract void onLoaded(String tag);
        
        public abstract void onLandingPage(String tag);
        
        public abstract void onVideoStarted();
        
        public abstract void onFailed(Failed failed);
        
        public abstract void onClicked(Map<String, String> extras);
        
        public abstract void onDismissed();
        
        public abstract void onRequestFailed();
    }
    
    private InterstitialListener listener;
    private FrameLayout rootLayout, videoContainer;
    private WebView webView;
    private Activity activity;
    private AdContent adData;
    private AdInfo adResponse;
    private CountDownCloseButton closeButton;
    private AdDialog dialog;
    private VideoState loadState;
    /**
     * Becomes VIDEO_SHOWING only inside the runnable posted by invokeJs, so it lags behind the
     * call by one UI-thread turn.
     */
    private VideoState playState;
    private int adType;
    private boolean resumePending = false;// 判断onResume之前是否是播放状态
    /**
     * Stays 0 when the ad has no close config; only the value 1 makes the close button visible
     * while the views are built.
     */
    private int closeDisplayMode;
    
    /**
     * adResponse must carry an AdContent, because its ad type and close config are read right
     * away.
     */
    InSetInterstitialAdsProxy(Activity activity, AdInfo adResponse) {
        this.activity = activity;
        this.adResponse = adResponse;
        adData = this.adResponse.getAdContent();
        adType = adData.getAdType();
        playState = VideoState.VIDEO_NOTSHOW;
        if (adData.getCloseConfig() != null) {
            closeDisplayMode = adData.getCloseConfig().getDisplayMode();
        }
    }
    
    void loadAd(Activity activity, final InterstitialListener listener) {
        this.listener = listener;
        ZplayDebug.d_s(TAG, "loadAd", true);
        // Reset so that a reload does not inherit a showing state or a pending resume from an
        // earlier display.
        playState = VideoState.VIDEO_NOTSHOW;
        resumePending = false;
        new CacheDownloader(activity) {
            @Override
            protected void onPostExecute(String[] result) {
                onDownloadResult(result);
            }
            
            protected void onDownloadResult(String[] result) {
                String tag = result[0];
                String code = result[1];
                ZplayDebug.d(TAG, "onPostExecute, tag: " + tag + ", code : " + code, true);
                // Only the code "to" builds the views; any other code, null included, ends in
                // onRequestFailed.
                if (TextUtils.equals(code, "to")) {
                    createViews();
                    // Listeners go on after createViews because the dialog is created there; if
                    // createViews threw, dialog is null and the load fails like any other code.
                    if (dialog == null) {
                        listener.onRequestFailed();
                        return;
                    }
                    dialog.setOnDismissListener(createDismissListener());
                    dialog.setOnShowListener(createShowListener());
                    loadVideoUrl();
                } else {
                    listener.onRequestFailed();
                }
            }
        }.execute(adResponse);
    }
    
    boolean isReady() {
        return loadState == VideoState.VIDEO_PREPARED;
    }

    /**
     * 开始播放广告
     */
    void startAd() {
        // Calls before the page reaches VIDEO_PREPARED are ignored; the dialog is shown before
        // startAd() is sent so the page is on screen when playback begins.
        if (isReady()) {
            dialog.show();
            invokeJs(webView, "startAd()");
            // With a negative countdown, for example -1, the countdown is put off until
            // onVideoFinished.
            if (adData != null && adData.getCountdownSeconds() >= 0) {// 时长不小于0时开始倒计时
                closeButton.startCountDown();
            }
            listener.onVideoStarted();
        }
    }
    
    /**
     * Builds rootLayout, then videoContainer, then the WebView with the close button on top of it.
     * Any exception is only logged and leaves dialog null, which loadAd checks.
     */
    private void createViews() {
        try {
            rootLayout = new FrameLayout(this.activity);
            ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(rootParams);
            // Alpha 0x88 lets the host activity show through behind the ad.
            rootLayout.setBackgroundColor(0x88000000);// 半透明黑色填充
            
            videoContainer = new FrameLayout(this.activity);
            FrameLayout.LayoutParams vpParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
            vpParams.gravity = Gravity.CENTER;
            rootLayout.addView(videoContainer, vpParams);
            
            webView = WebViewFactory.createWebView(activity);
            webView.setWebViewClient(new ProxyWebViewClient());
            // Exposes the @JavascriptInterface methods of this proxy, such as onVideoFinished, to
            // the page under this name.
            webView.addJavascriptInterface(this, "YumiInterstitialVideoAds");
            FrameLayout.LayoutParams videoViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT); // 全屏填充
            videoContainer.addView(webView, videoViewParams);
            
            // 关闭按钮
            closeButton = new CountDownCloseButton(activity);
            // 设置关闭按钮尺寸
            int closeWidth = adData.getCloseWidth();
            int closeHeight = adData.getCloseHeight();
            FrameLayout.LayoutParams cbParams = null;
            // Sizes are in dp; if either one is not positive, both fall back to 25 dp. For
            // example, width 30 with height 0 gives a 25×25 dp button.
            if (closeWidth > 0 && closeHeight > 0) {
                cbParams = new FrameLayout.LayoutParams(WindowSizeUtils.dip2px(activity, closeWidth), // width
                    WindowSizeUtils.dip2px(activity, closeHeight)); // height
            } else {
                cbParams = new FrameLayout.LayoutParams(WindowSizeUtils.dip2px(activity, 25), // width
                    WindowSizeUtils.dip2px(activity, 25)); // height
            }
            // 关闭结果
            closeButton.setCloseClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling dismisses the dialog, which runs the dismiss listener that tears
                    // down the WebView and reports onDismissed.
                    dialog.cancel();
                }
            });
            int closeButtonPosition = adData.getClosePosition();
            ZplayDebug.i_s(TAG, "closeButtonPosition=" + closeButtonPosition, true);
            // Values 1 to 4 pick a corner; any other value leaves the gravity unset.
            switch (closeButtonPosition) {
                case 1:// 左上
                    cbParams.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 2:// 右上
                    cbParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 3:// 右下
                    cbParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 4:// 左下
                    cbParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                default:
                    break;
            }
            closeButton.setLayoutParams(cbParams);
            this.videoContainer.addView(closeButton);
            // Hidden by default; only display mode 1 shows it here with the countdown length set.
            closeButton.setVisibility(View.GONE);
            // 1：设置为x秒后才能看到关闭按钮
            if (closeDisplayMode == 1) {
                ZplayDebug.v_s(TAG, "过" + adData.getCountdownSeconds() + "秒后展示关闭按钮", true);
                closeButton.setVisibility(View.VISIBLE);// 显示该按钮
                closeButton.setCount(adData.getCountdownSeconds());
            }
            
            // Created last, so if an earlier step throws, dialog stays null and loadAd reports the
            // failure.
            dialog = createDialog(activity);
            dialog.setContentView(rootLayout);
        } catch (Exception e) {
            ZplayDebug.e_s(TAG, e.getMessage(), e, true);
        }
    }
    
    /**
     * Removes the views and destroys the WebView, then calls onDismissed even when that cleanup
     * threw.
     */
    private DialogInterface.OnDismissListener createDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ZplayDebug.v_s(TAG, "插屏关闭", true);
                // 销毁资源
                try {
                    if (rootLayout != null) {
                        rootLayout.removeAllViews();
                        if (webView != null) {
                            webView.destroy();
                        }
                    }
                } catch (Exception e) {
                    ZplayDebug.e_s(TAG, "", e, true);
                }
                listener.onDismissed();
            }
        };
    }
    
    private DialogInterface.OnShowListener createShowListener() {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        };
    }
    
    private void loadVideoUrl() {
        ZplayDebug.i_s(TAG, "getCacheAdmPath" + adData.getCacheAdmPath(), true);
        if (webView != null) {
            // Set before the load starts so that onPageFinished treats this page as the ad and not
            // as a landing page.
            loadState = VideoState.VIDEO_LOADING;
            webView.loadUrl("file://" + adData.getCacheAdmPath());
        }
    }
    
    private void loadLandingPage() {
        ZplayDebug.i_s(TAG, "getCacheAdmPath" + adData.getCacheLandingPagePath(), true);
        if (webView != null) {
            // Set at once, before the posted load runs, so that onPageFinished for the landing
            // page reports onLandingPage instead of showing the dialog again.
            loadState = VideoState.LANDINGPAGE_LOADING;
            // Posted because the caller, onVideoFinished, runs on the JavaScript bridge thread,
            // while WebView methods must run on its UI thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("file://" + adData.getCacheLandingPagePath());
                }
            });
        }
    }
    
    /**
     * 视频播放 已经完成
     */
    @JavascriptInterface
    public void onVideoFinished() {
        // Called by the page script on the bridge thread, which is why every WebView and
        // close-button action below is posted.
        if (YumiDebug.isDebugMode()) {
            ZplayDebug.i_s(TAG, "onVideoFinished", true);
        }
        // Clearing playState and resumePending keeps a later pause and resume from sending
        // startAd() again.
        playState = VideoState.VIDEO_NOTSHOW;
        resumePending = false;
        listener.onVideoFinished();
        // 是否没有落地页
        if (CollectionUtils.isEmpty(adData.getCacheLandingPagePath())) {
            // 显示关闭按钮
            if (webView != null) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.startCountDown();
                    }
                });
            }
        } else {
            // The countdown runs here only if startAd skipped it: a countdown of 5 started when
            // the ad started, while -1 starts now, before the landing page loads.
            if (webView != null && adData != null && adData.getCountdownSeconds() < 0) {
                // 时长小于0时，播放开始时未倒计时，此时开始
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        closeButton.startCountDown();
                    }
                });
            }
            loadLandingPage();// 加载落地页
        }
    }
    
    /**
     * 执行JS开始播放视频
     * 
     * @param webView
     * @param script
     */
    public void invokeJs(final WebView webView, final String script) {
        // On KitKat and above the script runs through evaluateJavascript, with the result only
        // logged; older versions, or a failed post, use a javascript: URL. Both paths run on the
        // WebView thread.
        if (YumiDebug.isDebugMode()) {
            ZplayDebug.i_s(TAG, "invokeJSMethod(" + script + ")", true);
        }
        if (webView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    logValue(value);
                                }
                                
                                public void logValue(String str) {
                                    ZplayDebug.i_s(TAG, "value=" + str, true);
                                }
                            });
                            playState = VideoState.VIDEO_SHOWING;
                        }
                    });
                } catch (Exception e) {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:" + script);
                            playState = VideoState.VIDEO_SHOWING;
                        }
                    });
                }
            } else {
                // 在android4.4以下系统上
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:" + script);
                        playState = VideoState.VIDEO_SHOWING;
                    }
                });
            }
        }
    }
    
    /**
     * Click extras are the display size plus the last touch and down points. The layout params
     * hold MATCH_PARENT (-1), so the measured size is used; for example, params width -1 on a
     * 1080-pixel-wide view gives "1080".
     */
    public void reportClick() {
        try {
            ViewGroup.LayoutParams params = webView.getLayoutParams();
            
            Map<String, String> map = new HashMap<String, String>();
            int width = params.width;
            int height = params.height;
            if (width <= 0) {
                width = webView.getWidth();
            }
            if (height <= 0) {
                height = webView.getHeight();
            }
            map.put("showAreaWidth", String.valueOf(width));
            map.put("showAreaHeight", String.valueOf(height));
            
            // The cast requires the factory to return an AdView; any exception here is logged and
            // onClicked is not called.
            float[] clickArea = ((AdView) webView).getLastTouchArea();
            map.put("clickX", String.valueOf(clickArea[0]));
            map.put("clickY", String.valueOf(clickArea[1]));
            
            float[] downArea = ((AdView) webView).getLastDownArea();
            map.put("downX", String.valueOf(downArea[0]));
            map.put("downY", String.valueOf(downArea[1]));
            
            ZplayDebug.v_s(TAG, "onInterstitialClick showAreaWidth : "
                + String.valueOf(width)
                + ",showAreaHeight : "
                + String.valueOf(height)
                + ",clickX : "
                + String.valueOf(clickArea[0])
                + ",clickY : "
                + String.valueOf(clickArea[1])
                + ",downX : "
                + String.valueOf(downArea[0])
                + ",downY : "
                + String.valueOf(downArea[1]), true);
            listener.onClicked(map);
        } catch (Exception e) {
            ZplayDebug.v_s(TAG, "onInterstitialClick error", true);
        }
    }
    
    /**
     * Only records that the ad was playing; nothing is sent to the page on pause.
     */
    public void handleActivityPause() {
        ZplayDebug.v_s(TAG, "onActivityPause", true);
        if (this.webView != null && playState == VideoState.VIDEO_SHOWING) {
            // 只有当前是播放状态才切换
            resumePending = true;// 满足后续条件
        }
    }
    
    public void handleActivityResume() {
        ZplayDebug.v_s(TAG, "onActivityResume", true);
        // startAd() is sent again only when a pause was recorded while the ad was showing.
        if (this.webView != null && playState == VideoState.VIDEO_SHOWING && resumePending) {
            // 判断onPause之前是什么状态
            invokeJs(webView, "startAd()");
        }
    }
    
    /**
     * Both the ad page and the landing page load through this client, so its flags are reset on
     * each page start.
     */
    private class ProxyWebViewClient extends YumiWebviewClient {
        @Override
        public void onPageStarted(final WebView view, String url, Bitmap favicon) {
            // Fresh flags per page give the landing page its own timeout.
            pageLoaded = false;
            timedOut = false;
            // If onPageFinished has not set pageLoaded within 4 seconds, checkTimeout reports
            // SHOW_TIMEOUT and stops loading.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkTimeout(view);
                }
            }, 4000);// 超时时间
            super.onPageStarted(view, url, favicon);
        }
        
        private void checkTimeout(WebView view) {
            if (!pageLoaded) {
                try {
                    // Set first so that a late onPageFinished for this page is ignored.
                    timedOut = true;
                    ZplayDebug.v_s(TAG, "插屏加载超时", true);
                    listener.onFailed(Failed.SHOW_TIMEOUT);
                    if (view != null) {
                        view.stopLoading();
                    }
                } catch (Exception e) {
                    ZplayDebug.e_s(TAG, "onTimeout error ", e, true);
                }
            }
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Render type 8 skips click handling, but true is still returned, so the WebView
            // itself never navigates away.
            if (adData != null && adData.getRenderType() != 8) {
                // With redirect mode 0 every navigation counts as a click and its URL is stored as
                // resUrl; with any other mode only URLs containing clickFlag=zplay count, and the
                // rest are dropped silently.
                if (adData.getRedirectMode() == 0) {// 服务器无法处理
                    ZplayDebug.v_s(TAG, "服务器无法处理，跳转地址为：" + url, true);
                    adData.setResUrl(url);
                } else {// 其他
                    if (!url.contains("clickFlag=zplay")) {// 无跳转标记
                        return true;
                    }
                    ZplayDebug.v_s(TAG, "检测到跳转 url=" + url, true);
                }
                String deepLink = adData.getDeepLinkUrl();
                // The deep link is tried first; ClickHandler runs when there is none or it cannot
                // be opened.
                if (CollectionUtils.isNotEmpty(deepLink)) {
                    if (!DeepLinkOpener.open(activity, deepLink)) {
                        ClickHandler.handleClick(adData, activity, view, AdType.TYPE_INTERSTITIAL);
                    }
                } else {
                    ClickHandler.handleClick(adData, activity, view, AdType.TYPE_INTERSTITIAL);
                }
                reportClick();// 上报广告点击
            }
            return true;
        }
        
        @Override
        public void onPageFinished(final WebView view, final String url) {
            // Once the timeout has fired, nothing is shown or reported for the page.
            if (!timedOut) {
                int progress = view.getProgress();
                ZplayDebug.v_s(TAG, "插屏进度=" + progress + "%", true);
                // Below 100% progress, the check is repeated every second; for example, 80% at
                // onPageFinished is checked again one second later.
                if (progress < 100 || pageLoaded) {// 超时时间内还未加载完成
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ZplayDebug.v_s(TAG, "过1秒后再次检测进度", true);
                            onPageFinished(view, url);
                        }
                    }, 1000);
                } else {
                    // Marking the page loaded here stops the pending timeout check from failing
                    // the ad.
                    pageLoaded = true;
                    // Type 1 waits for startAd to be shown; other types show and start
                    // immediately, except while a landing page loads.
                    if (adType == 1 && loadState == VideoState.VIDEO_LOADING) {
                        listener.onLoaded("");
                        loadState = VideoState.VIDEO_PREPARED;
                    } else if (adType != 1 && loadState != VideoState.LANDINGPAGE_LOADING) {
                        loadState = VideoState.VIDEO_PREPARED;
                        dialog.show();
                        invokeJs(webView, "startAd()");
                    }
                    if (loadState == VideoState.LANDINGPAGE_LOADING) {
                        listener.onLandingPage("");
                    }
                }
            }
        }
    }
    
    /**
     * Per-page flags shared with ProxyWebViewClient: pageLoaded is set by onPageFinished, timedOut
     * by checkTimeout.
     */
    private boolean timedOut, pageLoaded;

    /**
     * 创建展示插屏的 Dialog
     * 
     * @param activity
     * @return
     */
    private AdDialog createDialog(Activity activity) {
        // Matches the host's full-screen state and cannot be cancelled by back or by touches
        // outside, so only the close button or destroy ends it; the proxy is passed in as the
        // visibility listener.
        AdDialog dialog;
        if (PhoneInfoGetter.isFullScreen(activity)) {
            dialog = new AdDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, this);
        } else {
            dialog = new AdDialog(activity, android.R.style.Theme_Translucent_NoTitleBar, this);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
    
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            this.handleActivityResume();
        } else {
            this.handleActivityPause();
        }
    }
    
    /**
     * If the dialog is showing, cancelling it first runs the dismiss listener; the fields are then
     * nulled so that later calls skip the view teardown.
     */
    public void destroy() {
        try {
            ZplayDebug.v_s(TAG, "插页式视频 Destroy", true);
            if (dialog != null) {
                dialog.cancel();
            }
            // 销毁资源
            if (videoContainer != null) {
                videoContainer.removeAllViews();
                videoContainer = null;
            }
            if (rootLayout != null) {
                rootLayout.removeAllViews();
                rootLayout = null;
            }
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            ZplayDebug.e_s(TAG, "插页式视频 Destroy error", e, true);
        }
    }
}
