/*
 * Binds one loaded AdMaterial to an on-screen view and handles the ad's video playback, impression
 * and clicks. renderAdView takes one of two paths. For a NativeAdExpressView it loads the ad's
 * HTML, and clicks come back through actionListener. For any other view, NativeAdRender fills the
 * view and click listeners are bound across the view tree. The host calls notifyImpressed and
 * notifyDisappear as visibility changes; these start or pause video and fire the present trackers
 * once. Each click path ends in the click trackers and then a landing page, a playable ad, an app
 * download or an app-store page.
 */
package com.cysarel.nativead;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;
import android.widget.VideoView;

import com.cysarel.NativeItemActionListener;
import com.cysarel.CysaRel;
import com.cysarel.core.AdMaterial;
import com.cysarel.net.TrackingReporter;
import com.cysarel.presenter.NativeAdLandingPageActivity;
import com.cysarel.support.AppInstaller;
import com.cysarel.support.ViewUtils;

import java.lang.ref.WeakReference;

public class NativeAd {
    private final CysaRel cysaRel;
    private final NativeAdRender render;
    /**
     * Set by destroy; once true, notifyImpressed no longer reports an impression.
     */
    private boolean destroyed;
    /**
     * Guards the impression so onAdImpressed and the present trackers fire at most once per
     * NativeAd.
     */
    private boolean impressed;

    /**
     * Starts at 0, so video plays muted unless setVolume is called before the player is prepared.
     */
    private float volume = 0.0f;
    private NativeViewBinder impressionDetector;
    /**
     * Routes events from the express view's web content to the same handlers used for ordinary
     * views. Video and button clicks pass the express view from expressViewRef rather than the
     * clicked WebView.
     */
    private NativeItemActionListener actionListener = new NativeItemActionListener() {
        @Override
        public void onCanPlay() {

        }

        @Override
        public void onVideoClick(View view) {
            handleLandingClick(expressViewRef.get());
        }

        @Override
        public void onButtonClick(View view) {
            handlePlayableClick(expressViewRef.get());
        }

        @Override
        public void onCoverImageClick(View view) {
            handleCoverClick(view);
        }
    };
    private AdMaterial adData;
    /**
     * Set after the express view has been played once or when the native VideoView completes;
     * afterwards notifyImpressed shows the main image instead of restarting video.
     */
    private boolean videoFinished;
    private WeakReference<NativeAdExpressView> expressViewRef;
    private NativeEventListener eventListener;

    public NativeAd(AdMaterial adData, NativeViewBinder impressionDetector) {
        this.adData = adData;
        this.impressionDetector = impressionDetector;
        this.render = new NativeAdRender(null);
        // An empty weak reference rather than null, so notifyImpressed can call get() before any
        // express view is rendered.
        this.expressViewRef = new WeakReference<>(null);

        // Uses the existing shared instance; handlePlayableClick depends on it to present playable
        // ads.
        cysaRel = CysaRel.getInstance();
    }

    public NativeAd(AdMaterial adData, NativeAdRender render, NativeViewBinder impressionDetector) {
        this.adData = adData;
        this.impressionDetector = impressionDetector;
        this.expressViewRef = new WeakReference<>(null);

        if (render != null) {
            this.render = render;
        } else {
            this.render = new NativeAdRender(null);
            Log.e("NativeAd", "native ads need to set up NativeAdRender to render the ad content.");
        }
        cysaRel = CysaRel.getInstance();
    }

    /**
     * 返回 Native Ad 的 ViewHolder
     *
     * @param view native 广告的容器View
     */
    public ViewBinder.NativeViewHolder getNativeViewHolder(View view) {
        return render.getViewHolder(view);
    }

    public double getRatios() {
        return adData.getRatio();
    }

    /**
     * 设置视频声音大小
     * 只对含有视频的广告素材有效
     *
     * @param volume 有效值为0.0 ~ 1.0，
     */
    public void setVolume(float volume) {
        // Out-of-range values are clamped: 1.5 becomes 1 and -0.2 becomes 0.
        if (volume < 0) {
            this.volume = 0;
        } else if (volume > 1) {
            this.volume = 1;
        } else {
            this.volume = volume;
        }
    }

    public void destroy() {
        if (!destroyed) {
            // Detaching stops the binder's pre-draw visibility checks; the flag makes repeated
            // destroy calls harmless.
            impressionDetector.detach();
            destroyed = true;
        }
    }

    public void setNativeEventListener(NativeEventListener listener) {
        this.eventListener = listener;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return render.createAdView(context, parent);
    }

    public void renderAdView(View adView) {
        // Tracking starts before either rendering path, so visibility checks cover both express
        // and ordinary views.
        impressionDetector.track(adView);
        if (adView instanceof NativeAdExpressView) {
            final NativeAdExpressView expressView = (NativeAdExpressView) adView;
            this.expressViewRef = new WeakReference<>(expressView);
            // Ratio is width over height; the express view derives its height from it during
            // measuring.
            expressView.setWidthHeightRatio(adData.getRatio().floatValue());
            expressView.loadData(adData.getHtmlContent());
            expressView.setNativeItemActionListener(actionListener);
        } else {
            Button callToActionBtn = render.renderAdView(adView, adData);
            // Every view in the tree gets the cover-click handler, except VideoViews, which go to
            // the landing-page handler on touch-up.
            bindClickListeners(adView, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            handleCoverClick(v);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            handleLandingClick(v);
                        }
                    }
            );
            // Set after bindClickListeners so it replaces the cover-click listener the recursive
            // binding already put on the button.
            if (callToActionBtn != null) {
                callToActionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlePlayableClick(v);
                    }
                });
            }
        }
    }

    private void bindClickListeners(final View view, final View.OnClickListener click, final View.OnClickListener touchUp) {
        if (view instanceof VideoView) {
            // A touch listener is used for VideoView; returning false leaves the touch unconsumed,
            // so the VideoView still handles it normally.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchUp.onClick(v);
                    }
                    return false;
                }
            });
        } else {
            view.setClickable(true);
            view.setOnClickListener(click);
        }

        // Recurses into each child so a tap anywhere inside the ad layout reaches one of the two
        // handlers.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindClickListeners(group.getChildAt(i), click, touchUp);
            }
        }
    }

    public void notifyDisappear(final View adView) {
        ViewBinder.NativeViewHolder holder = render.getViewHolder(adView);
        // Pauses only a video that is actually playing and pausable, then swaps in the main image
        // so the paused area is not blank.
        if (holder != null && holder.videoView != null
                && holder.videoView.isPlaying() && holder.videoView.canPause()) {
            ViewUtils.setViewVisibility(holder.videoView, View.GONE);
            holder.videoView.pause();
            ViewUtils.setViewVisibility(holder.mainImageView, View.VISIBLE);
        }
    }

    public void notifyImpressed(final View adView) {
        NativeAdExpressView expressView = expressViewRef.get();
        // canPlay is true only after the web content reported it is ready; videoFinished then
        // blocks a second play on later impressions.
        if (expressView != null && expressView.canPlay() && !videoFinished) {
            expressView.play();
            videoFinished = true;
        }

        final ViewBinder.NativeViewHolder holder = render.getViewHolder(adView);
        // Native video is handled only when the layout has a VideoView and the ad has a video URL;
        // otherwise the static views stay as rendered.
        if (holder != null && holder.videoView != null && !TextUtils.isEmpty(adData.getVideo())) {
            if (videoFinished) {
                ViewUtils.setViewVisibility(holder.videoView, View.GONE);
                ViewUtils.setViewVisibility(holder.mainImageView, View.VISIBLE);
            } else {
                // Repeated impression calls while video runs do not restart it.
                if (!holder.videoView.isPlaying()) {
                    ViewUtils.setViewVisibility(holder.videoView, View.VISIBLE);
                    holder.videoView.start();
                    holder.videoView.setOnPreparedListener(createPreparedListener());
                    holder.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            ViewUtils.setViewVisibility(holder.videoView, View.GONE);
                            ViewUtils.setViewVisibility(holder.mainImageView, View.VISIBLE);
                            holder.videoView.setOnErrorListener(null);
                            return true;
                        }
                    });
                    holder.videoView.setOnCompletionListener(createCompletionListener());

                    ViewUtils.setViewVisibility(holder.mainImageView, View.GONE);
                }
            }
        }
        if (!impressed && !destroyed) {
            if (eventListener != null) {
                eventListener.onAdImpressed(adView);
            }
            impressed = true;
            // Present trackers are reported with the ad view's context only on the first
            // impression of a not-yet-destroyed ad.
            TrackingReporter.reportTracking(adView.getContext(), adData.getPresentTrackers(), null);
        }
    }

    private MediaPlayer.OnPreparedListener createPreparedListener() {
        return new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Volume is read when the player is prepared, so a setVolume call after that does
                // not change the current playback.
                mp.setVolume(volume, volume);
            }
        };
    }

    private MediaPlayer.OnCompletionListener createCompletionListener() {
        return new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoFinished = true;
            }
        };
    }

    private void handleLandingClick(View view) {
        TrackingReporter.reportTracking(view.getContext(), adData.getClickTrackers(), null);
        // An empty landing code falls back to the same store-or-download path as a cover click.
        if (TextUtils.isEmpty(adData.getLandingCode())) {
            openStoreOrDownload(view.getContext());
        } else {
            NativeAdLandingPageActivity.start(view.getContext(), adData.getLandingCode(), adData.getId());
        }

        if (eventListener != null) {
            eventListener.onAdClicked(view);
        }
    }

    private void handlePlayableClick(View view) {
        TrackingReporter.reportTracking(view.getContext(), adData.getClickPlayableTrackers(), null);

        // A playable ad is shown only if CysaRel reports it can present this ad id; otherwise the
        // click acts like a cover click.
        if (cysaRel.canPresentAd(adData.getId())) {
            cysaRel.presentPlayableAD(adData.getId(), null);
        } else {
            openStoreOrDownload(view.getContext());
        }

        if (eventListener != null) {
            eventListener.onAdClicked(view);
        }
    }

    private void handleCoverClick(View view) {
        TrackingReporter.reportTracking(view.getContext(), adData.getClickTrackers(), null);
        openStoreOrDownload(view.getContext());
        if (eventListener != null) {
            eventListener.onAdClicked(view);
        }
    }

    private void openStoreOrDownload(Context context) {
        if (adData.isNativeDownload()) {
            boolean result = AppInstaller.downloadAndInstall(context, adData.getPackageName(), adData.getDownloadUrl());
            if (!result) {
                Toast.makeText(context, "Download app failed", Toast.LENGTH_SHORT).show();
            } else {
                // Download-start trackers fire only when downloadAndInstall reports success; a
                // failure shows a toast and reports nothing.
                TrackingReporter.reportTracking(context, adData.getDownloadStartTrackers(), null);
            }
        } else {
            boolean result = AppInstaller.openAppMarket(context, adData.getMarketUrls(), adData.getPackageName());
            if (!result) {
                Toast.makeText(context, "Open App Market failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
