/*
 * Full-screen portrait landing page for a native ad. It renders HTML passed in the intent inside a
 * NativeAdExpressView and looks up the ad payload in AdCache by id. A gray divider slides across
 * the top as a loading cue until page JavaScript calls nativeCanPlay, which stops the slide and
 * starts playback. nativeButtonClick starts the install flow, choosing between native download and
 * the app market, and start builds the intent carrying both extras.
 */
package com.cysarel.presenter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysarel.core.AdBean;
import com.cysarel.core.AdCache;
import com.cysarel.net.TrackingReporter;
import com.cysarel.support.AppInstaller;
import com.cysarel.support.Logger;
import com.cysarel.support.ViewUtils;
import com.cysarel.nativead.NativeAdExpressView;

public class NativeAdLandingPageActivity extends Activity {
    private NativeAdExpressView adView;
    private ValueAnimator slideAnimator;
    private View topDivider;
    /**
     * Read by the bridge; onCreate finishes before building any view if it is null.
     */
    private AdBean adContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Intent intent = getIntent();
        String htmlStr = intent.getStringExtra("content_html");
        String id = intent.getStringExtra(BaseWebActivity.EXTRA_PARC);
        adContent = AdCache.getInstance().getPayload(id);

        // Missing HTML or a missing payload ends the activity before views or the bridge exist, so
        // the bridge never sees a null payload.
        if (TextUtils.isEmpty(htmlStr) || adContent == null) {
            Log.w("NativeLandingPage", "ad invalid.");
            finish();
            return;
        }

        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(lp);

        // Add order sets the stacking: ad view at the bottom, divider and back button on top. The
        // divider must exist before startSlideAnimation uses it.
        loadContent(htmlStr, container);
        addTopDivider(container);
        addBackButton(container);

        setContentView(container);
        startSlideAnimation();
    }

    private void loadContent(String content, FrameLayout container){
        adView = new NativeAdExpressView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adView.setLayoutParams(params);
        adView.loadData(content);
        adView.addBridge(new NativeJsBridge());
        container.addView(adView);
    }

    private void addTopDivider(FrameLayout container){
        topDivider = new View(this);
        float density = getResources().getDisplayMetrics().density;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (2 * density));
        topDivider.setBackgroundColor(Color.GRAY);
        params.gravity = Gravity.TOP;
        topDivider.setLayoutParams(params);
        container.addView(topDivider);
    }

    private void addBackButton(FrameLayout container){
        ImageView iv = new ImageView(this);
        // Sizes scale with screen width; on a 1080 px wide screen the margin is 43 px, the top
        // margin 64 px and the icon 75 px.
        int margin = (int) (0.04f * getResources().getDisplayMetrics().widthPixels);
        int topMargin = (int) (0.06f * getResources().getDisplayMetrics().widthPixels);
        int size = (int) (0.07f * getResources().getDisplayMetrics().widthPixels);
        FrameLayout.LayoutParams ivLP = new FrameLayout.LayoutParams(size, size);
        ivLP.leftMargin = margin;
        ivLP.topMargin = topMargin;
        iv.setLayoutParams(ivLP);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Bitmap bitmap = ViewUtils.loadBitmapFromAssets(this, "native_landing_page_back_img.png");
        // Falls back to the platform close icon when the asset bitmap cannot be loaded.
        if (bitmap == null){
            iv.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        } else {
            iv.setImageBitmap(bitmap);
        }

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        container.addView(iv);
    }

    private void startSlideAnimation() {
        final int width = getResources().getDisplayMetrics().widthPixels;
        // Keyframes are absolute offsets; subtracting width in the listener slides the full-width
        // divider in from fully off-screen left. For width 1000 the translation goes -1000, -200,
        // -100, -50.
        slideAnimator = ValueAnimator.ofFloat(0, width * 0.8f, width * 0.9f, width * 0.95f);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        // Decelerates over 3 seconds and ends 5% short of full width, so the bar never looks
        // complete while waiting.
        slideAnimator.setDuration(3000);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (Float) animation.getAnimatedValue();
                topDivider.setTranslationX(offset - width);
            }
        });
        slideAnimator.start();
    }

    private void stopSlideAnimation(){
        if (slideAnimator != null && slideAnimator.isRunning()){
            slideAnimator.cancel();
        }
        // The divider is hidden whether or not the animation was still running.
        topDivider.setVisibility(View.GONE);
    }

    /**
     * The id goes under EXTRA_PARC, the same key BaseWebActivity reads, and onCreate looks it up
     * in AdCache.
     */
    public static synchronized void start(Context context, String htmlStr, String id) {
        Intent intent = new Intent(context, NativeAdLandingPageActivity.class);
        intent.putExtra("content_html", htmlStr);
        intent.putExtra(BaseWebActivity.EXTRA_PARC, id);
        context.startActivity(intent);
    }

    private class NativeJsBridge {
        @JavascriptInterface
        public void nativeButtonClick() {
            if (adContent.isNativeDownload()) {
                String packageName = adContent.getPackageName();
                if (AppInstaller.downloadAndInstall(NativeAdLandingPageActivity.this, packageName, adContent.getDownloadUrl())) {
                    // No query map is passed here, unlike the replay_num reports in
                    // BaseWebActivity.
                    TrackingReporter.reportTracking(NativeAdLandingPageActivity.this, adContent.getDownloadStartTrackings(), null);
                } else {
                    Toast.makeText(NativeAdLandingPageActivity.this, "Download app failed", Toast.LENGTH_SHORT).show();
                }
            } else {
                boolean success = AppInstaller.openAppMarket(NativeAdLandingPageActivity.this, adContent.getMarketUrl(), adContent.getPackageName());
                if (!success) {
                    Toast.makeText(NativeAdLandingPageActivity.this, "Open App Market failed", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @JavascriptInterface
        public void nativeLoadFail() {
            Logger.info("nativeLoadFail: ");
        }

        @JavascriptInterface
        public void nativeCanPlay() {
            // Posted to the view's thread because the divider and the ad view are UI objects and
            // bridge calls arrive on another thread.
            adView.post(new Runnable() {
                @Override
                public void run() {
                    stopSlideAnimation();
                    adView.playWithoutCheck();
                }
            });
        }
    }
}
