/*
 * Shows an HTML ad in a WebView and links its script to native code. Script calls the object
 * exposed as "native", whose methods update playState and raise ready and click events. These
 * events are posted to the main thread and passed to a NativeItemActionListener. play runs the
 * page's PLAY() function only after the page has reported it is ready. A width-to-height ratio
 * fixes the view's height from its measured width.
 */
package com.cysarel.nativead;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.cysarel.NativeItemActionListener;
import com.cysarel.support.Logger;

public class NativeAdExpressView extends FrameLayout {
    private static final int READY = 0;
    private static final int ERROR = -1;
    private static final int PLAYING = 1;
    private WebView webView;
    private float widthHeightRatio;

    private Handler handler;
    /**
     * Starts as ERROR, so play refuses to start until the page calls nativeCanPlay.
     */
    private int playState = ERROR;

    private NativeItemActionListener itemActionListener;

    public NativeAdExpressView(Context context) {
        this(context, null);
    }

    public NativeAdExpressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bound to the main looper because JavascriptInterface methods run on a WebView background
        // thread, and listener callbacks touch views.
        handler = new Handler(Looper.getMainLooper());
        webView = new WebView(context);
        webView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the page's PLAY() start media without a user tap; the setting exists only from
            // API 17.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        addBridge(new JsBridge());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning true for every URL keeps link navigation from replacing the ad page
                // inside the WebView.
                return true;
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
    }

    public void setWidthHeightRatio(float ratio) {
        this.widthHeightRatio = ratio;
        requestLayout();
    }

    public void loadData(String data) {
        // The HTML string is loaded directly with an empty base URL, so nothing is fetched for the
        // page itself.
        webView.loadDataWithBaseURL("", data, "text/html", "utf-8", null);
    }


    public void addBridge(Object bridge) {
        webView.addJavascriptInterface(bridge, "native");
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio below 0.001, including the default 0, leaves measuring to FrameLayout.
        if (widthHeightRatio - 1e-3 < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Height is width divided by the ratio: a 1080 px width with ratio 1.5 gives an exact
            // 720 px height.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(widthMeasureSpec) / widthHeightRatio), MeasureSpec.EXACTLY));
        }
    }

    public void setNativeItemActionListener(NativeItemActionListener listener) {
        this.itemActionListener = listener;
    }

    private void notifyReady() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (itemActionListener != null) {
                    itemActionListener.onCanPlay();
                } else {
                    Logger.log("internal error, do not setting an available item action listener");
                }
            }
        });
    }

    public void play() {
        if (canPlay()) {
            playWithoutCheck();
            // Moving to PLAYING makes canPlay false, so a second play call only logs until the
            // page reports ready again.
            playState = PLAYING;
        } else {
            Logger.log("ad was not prepared.");
        }
    }

    public void playWithoutCheck() {
        // Runs the page's PLAY() function regardless of playState.
        webView.loadUrl("javascript:PLAY()");
    }

    public boolean canPlay() {
        return playState == READY;
    }

    private void notifyVideoClick() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The WebView, not this FrameLayout, is passed as the clicked view.
                itemActionListener.onVideoClick(NativeAdExpressView.this.webView);
            }
        });
    }

    private void notifyButtonClick() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                itemActionListener.onButtonClick(webView);
            }
        });
    }

    private void notifyCoverClick() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                itemActionListener.onCoverImageClick(webView);
            }
        });
    }

    private class JsBridge {
        @JavascriptInterface
        public void nativeCanPlay() {
            // State is set on the bridge thread before the ready notice is posted, so canPlay is
            // already true when onCanPlay runs.
            playState = READY;
            notifyReady();
        }

        @JavascriptInterface
        public void nativeLoadFail() {
            // Only resets the state; no listener is told about the failure.
            playState = ERROR;
            Logger.log("nativeLoadFail: ");
        }

        @JavascriptInterface
        public void nativeVideoDidClick() {
            notifyVideoClick();
        }

        @JavascriptInterface
        public void nativeButtonClick() {
            notifyButtonClick();
        }

        @JavascriptInterface
        public void nativeCoverImageDidClick() {
            notifyCoverClick();
        }
    }

}
