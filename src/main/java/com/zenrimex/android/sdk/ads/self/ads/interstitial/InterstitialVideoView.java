/*
 * Adds a full-size VideoView to the given container as soon as it is constructed, so the view is
 * already in the layout before prepare() sets its source. When the video is ready, it reports to
 * the owning InterstitialAD, first the status and then the listener, and starts playback.
 * release() stops playback and takes the view out of the container.
 */
package com.zenrimex.android.sdk.ads.self.ads.interstitial;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Plays a video interstitial (render type 9) in the interstitial's content layout.
 */
public class InterstitialVideoView {

    private final InterstitialAD interstitial;
    private final String videoUrl;
    private final FrameLayout container;
    private final VideoView videoView;

    public InterstitialVideoView(Activity activity, InterstitialAD interstitial, String videoUrl, FrameLayout container) {
        this.interstitial = interstitial;
        this.videoUrl = videoUrl;
        this.container = container;
        videoView = new VideoView(activity);
        container.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Sets the video; it prepares once its surface is shown, then the interstitial is marked
     * prepared and playback starts.
     */
    public void prepare() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                interstitial.setStatusPrepared();
                interstitial.pushListenerPrepare();
                videoView.start();
            }
        });
        // Setting the URI is what starts loading; the prepared listener set above fires later,
        // once the player is ready.
        videoView.setVideoURI(Uri.parse(videoUrl));
    }

    public void release() {
        // Playback is stopped before the view is detached. The view is never added back, so this
        // object cannot be reused after release.
        videoView.stopPlayback();
        container.removeView(videoView);
    }
}
