/*
 * Drives a playable ad in a WebView from load to close. onCreate forces portrait, loads the video
 * page (a local file path is preferred over the URL) and reports the presentation; onPageFinished
 * then tells the video page apart from the plain landing page by comparing URLs. Calls from the
 * page arrive on the bridge and move the ad through video start, video end, landing page or
 * animated end card, replay and install. The two landing-page flags are set on those transitions
 * and cleared by replay, and they steer close handling, reward reporting and click labels.
 * hasSendAdCloseEvent lets onDestroy send the closed status only when no other path has sent it.
 */
package com.cysarel.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.cysarel.AdEventReporter;
import com.cysarel.core.AdBean;
import com.cysarel.core.AdCache;
import com.cysarel.support.AppInstaller;
import com.cysarel.support.Logger;
import com.cysarel.constants.StatusCode;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts a playable ad in the WebView and exposes PlayableJsBridge to the page as "CysaRel".
 * The two landing-page flags decide how close, install and gesture reporting behave.
 */
public class PlayableADActivity extends BaseWebActivity {
    private static final String TAG = "PlayableADActivity";
    /**
     * Placeholder written for gesture fields that are missing or cannot be parsed.
     */
    private static final int UNSET_VALUE = -1;

    /**
     * Orientation string last returned by the page's getOrientation(); it is reused for the close
     * button on replays.
     */
    private String videoOrientation;
    private boolean hasSendAdCloseEvent;
    /**
     * True between onResume and onPause. resumeGame checks it so page audio is not restarted while
     * the activity is in the background.
     */
    private boolean isActive;
    private int replayCount;

    /**
     * The first flag is set when the static landing page finishes loading, the second when the
     * page reports its animated end card; replay clears both. Either one makes a close count as
     * rewarded and chooses the label for close and click reports.
     */
    boolean normalLandingPageIsShowing;
    boolean animatedLandingPageIsShowing;
    /**
     * Set by replay and never cleared here. It skips the countdown on later video loads and
     * suppresses a second video-start status.
     */
    boolean isReplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        loadVideo();
        reportAdPresent();
    }

    @Override
    Pair<Object, String> getJavascriptInterfaceAndName() {
        return new Pair<Object, String>(new PlayableJsBridge(), "CysaRel");
    }

    @Override
    void onCloseButtonClicked() {
        // Cases are checked in this order: a landing page of either kind rewards and closes; an
        // interstitial closes without reward; otherwise a rewarded video is still running, so the
        // confirm dialog is shown over a paused game.
        if (normalLandingPageIsShowing) {
            notifyAdRewarded();
            reportLandingPageDismissed("rigid");
            finish();
        } else if (animatedLandingPageIsShowing) {
            notifyAdRewarded();
            reportLandingPageDismissed("animated");
            finish();
        } else if (mAdsResponse.isInterstitial()) {
            forceClose();
        } else {
            mConfirmDialog.show();
            // Rotation is applied after show() because the dialog's views are created on its first
            // show.
            mConfirmDialog.applyRotation(currentOrientation);
            pauseGame();
        }
    }

    @Override
    void onForceCloseButtonClicked() {
        forceClose();
    }

    @Override
    void onConfirmDialogDismissed() {
        // resumeGame does nothing while the activity is paused, so dismissing the dialog in the
        // background leaves the game paused.
        resumeGame();
    }

    @Override
    void onPageFinished(String url) {
        // Only the two known page URLs are handled. Any other finished URL, such as a page opened
        // from the landing page, leaves state unchanged.
        if (isVideoPageUrl(url)) {
            mWebview.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            // The page functions are called 500 ms after loading finishes, on the UI thread
            // through the WebView's message queue.
            mWebview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebview.loadUrl("javascript:setAndroidVersion('" + AppInstaller.getAndroidVersion() + "')");
                    mWebview.loadUrl("javascript:setSdkVersionNumber('2.4.1')");
                    mWebview.loadUrl("javascript:startAd()");
                }
            }, 500);

            // Interstitials always get a close control. Other ads get one only when the close
            // countdown is zero or more, so a negative value shows none here. On a replay the
            // close button appears at once instead of counting down.
            if (mAdsResponse.isInterstitial()) {
                if (isReplay) {
                    showCloseButton(videoOrientation, false);
                } else {
                    showCountDownButton(mAdsResponse.getInterstitialCountdown());
                }
            } else if (mAdsResponse.getCloseCountdown() >= 0) {
                if (isReplay) {
                    showCloseButton(videoOrientation, false);
                } else {
                    showCountDownButton(mAdsResponse.getCloseCountdown());
                }
            }
            // The delay is in seconds: a value of 5 calls the page's showInstallButton 5000 ms
            // after load. Zero or a negative value never calls it.
            if (mAdsResponse.getInstallButtonDelay() > 0) {
                mWebview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebview.loadUrl("javascript:showInstallButton()");
                    }
                }, mAdsResponse.getInstallButtonDelay() * 1000);
            }
        } else if (isNormalLandingPageUrl(url)) {
            hideCloseButton();
            // The close button is hidden and the flag is set, which changes how later close and
            // install calls are reported.
            normalLandingPageIsShowing = true;
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    mWebview.loadUrl("javascript:setSdkVersionNumber('2.4.1')");
                    if (mAdsResponse.isReplayEnabled()) {
                        mWebview.loadUrl("javascript:showReplayBtn()");
                    }
                }
            });
        }
    }

    @Override
    int getCurrentReplayCount() {
        return replayCount;
    }

    private void loadVideo() {
        // Posted so it runs on the UI thread, because landingPageReplay calls it from the
        // JavaScript bridge thread. A non-empty local path wins over the remote URL.
        mWebview.post(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mAdsResponse.getVideoPagePath())) {
                    mWebview.loadUrl(mAdsResponse.getVideoPageUrl());
                } else {
                    mWebview.loadUrl("file://" + mAdsResponse.getVideoPagePath());
                }
            }
        });
    }

    /**
     * Sends the closed status without the reward status. Gestures are reported here only when
     * closing from the video page, because the landing-page paths already reported them when the
     * video ended.
     */
    private void forceClose() {
        notifyAdClosed();
        reportForceClose();
        if (!normalLandingPageIsShowing && !animatedLandingPageIsShowing) {
            reportGestures();
        }
        finish();
    }

    private void notifyAdRewarded() {
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_SUCCESSFUL);
        // The reward status is sent before the closed status; both are sent under mTag.
        notifyAdClosed();
    }

    private void notifyAdClosed() {
        // The flag is set first so that onDestroy does not send a second closed status.
        hasSendAdCloseEvent = true;
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_AD_CLOSED);
    }

    private void reportGestures() {
        // evaluateJavascript exists only from API 19, so older devices send no gesture data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebview.evaluateJavascript("getEvents()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    handleEvents(value);
                }

                public void handleEvents(String evt) {
                    // The result starts with x,y,t: and adds one x,y,t: group per event. For
                    // example, one event centred at (10, 20) with videoTime 3.5 gives
                    // x,y,t:10.0,20.0,3.5:, and a missing number appears as -1.0.
                    StringBuilder builder = new StringBuilder();
                    builder.append("x,y,t:");
                    try {
                        JSONArray array = new JSONObject(evt).getJSONArray("events");
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object = array.getJSONObject(i);
                            JSONObject center = object.optJSONObject("center");
                            Double x, y, t;
                            x = center.optDouble("x", UNSET_VALUE);
                            y = center.optDouble("y", UNSET_VALUE);
                            t = object.optDouble("videoTime", UNSET_VALUE);
                            builder.append(x).append(",").append(y).append(",").append(t).append(":");
                        }
                    } catch (Exception e) {
                        // Any parse failure appends a single -1,-1,-1: group after whatever groups
                        // were already added. This includes an event without a center object or a
                        // result that is not a JSON object.
                        builder.append(UNSET_VALUE).append(",").append(UNSET_VALUE).append(",").append(UNSET_VALUE).append(":");
                    }
                    reportGestureData(builder.toString());
                }
            });
        }
    }

    private void actionInstall() {
        // The click label follows the landing-page state; with neither flag set, the click is
        // counted on the video page.
        if (normalLandingPageIsShowing) {
            reportLandingPageClicked("rigid");
        } else if (animatedLandingPageIsShowing) {
            reportLandingPageClicked("animated");
        } else {
            reportVideoPageClicked();
        }
        startInstall();
        AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED);
    }

    private void showCountDownButton(int seconds) {
        // The count is set first, but the close button appears only once the asynchronous
        // orientation reply has arrived.
        mCountDownCloseButton.setCount(seconds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebview.evaluateJavascript("getOrientation()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    handleOrientation(value);
                }

                public void handleOrientation(String orientation) {
                    Logger.d(TAG, "onReceiveValue: " + orientation);
                    try {
                        JSONObject orientObj = new JSONObject(orientation);
                        // On a parse failure both fields keep their previous values, and the
                        // button is still shown.
                        videoOrientation = orientObj.optString("orientation", "");
                        videoAngle = orientObj.optInt("angle", 0);
                    } catch (Exception e) {
                        Logger.d(TAG, "getOrientation parse error");
                    }
                    showCloseButton(videoOrientation, true);
                }
            });
        } else {
            showCloseButton("", true);
        }
    }

    private boolean isVideoPageUrl(String url) {
        // Matches either the local file URL or the remote URL; an empty URL never matches.
        return !TextUtils.isEmpty(url)
                && (TextUtils.equals(url, "file://" + mAdsResponse.getVideoPagePath())
                || TextUtils.equals(url, mAdsResponse.getVideoPageUrl()));
    }

    private boolean isNormalLandingPageUrl(String url) {
        return !TextUtils.isEmpty(url)
                && (TextUtils.equals(url, "file://" + mAdsResponse.getLandingPagePath())
                || TextUtils.equals(url, mAdsResponse.getLandingPageUrl()));
    }

    @Override
    boolean currentUrlCanBack(String url) {
        String landingPageUrl = mAdsResponse.getLandingPageUrl();
        String landingPageFileUrl = "file://" + mAdsResponse.getLandingPagePath();
        String videoUrl = mAdsResponse.getVideoPageUrl();
        String videoFileUrl = "file://" + mAdsResponse.getVideoPagePath();
        // Back navigation is refused on the ad's own video and landing pages and allowed on any
        // other page.
        return !(TextUtils.equals(url, landingPageUrl)
                || TextUtils.equals(url, landingPageFileUrl)
                || TextUtils.equals(url, videoUrl)
                || TextUtils.equals(url, videoFileUrl));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without an ad response nothing was loaded, so nothing is resumed. While the confirm
        // dialog is up the game stays paused.
        if (mAdsResponse != null) {
            isActive = true;
            if (!mConfirmDialog.isShowing()) {
                resumeGame();
            }
        }
    }

    private void resumeGame() {
        if (isActive) {
            mWebview.loadUrl("javascript:resumeVideoAudio()");
            // Audio resumes in two steps: first the page's own resume function, then the
            // background music element, reached through jQuery.
            mWebview.loadUrl("javascript:$('#bgMusicPlayer').get(0).play()");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdsResponse != null) {
            isActive = false;
            pauseGame();
        }
    }

    private void pauseGame() {
        mWebview.loadUrl("javascript:pauseVideoAudio()");
        mWebview.loadUrl("javascript:$('#bgMusicPlayer').get(0).pause()");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Fallback closed status for exits that did not send one, such as a failed video load.
        if (mAdsResponse != null && !hasSendAdCloseEvent) {
            notifyAdClosed();
        }
    }

    /**
     * Start activity with specified tag of the ad.
     * @param tag ad's identify
     */
    public static synchronized void launch(Context context, String tag) {
        // Nothing starts when the tag has no cached payload; otherwise the payload type picks
        // which activity to open.
        AdBean ads = AdCache.getInstance().getPayload(tag);
        if (ads == null) {
            Logger.e(TAG, "error: not cached the tag");
        } else {
            Intent intent;
            if (ads.isPlayable()) {
                intent = new Intent(context, PlayableADActivity.class);
            } else if (ads.isApi()) {
                intent = new Intent(context, APIAdActivity.class);
            } else {
                intent = new Intent(context, WebActivity.class);
            }
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Bundle extras = new Bundle();
            extras.putString("extra_parc", tag);
            intent.putExtras(extras);
            context.startActivity(intent);
        }
    }

    /**
     * Its methods run on the WebView's JavaScript bridge thread, not the UI thread, so any work
     * that touches views is posted to mWebview.
     */
    private class PlayableJsBridge {
        @JavascriptInterface
        public void mediationStart() {
            // The start status is sent only for the first play; reportVideoStart runs on every
            // play, replays included.
            if (!isReplay) {
                Logger.d(TAG, "mediationStart: ");
                AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_VIDEO_START);
            }
            reportVideoStart();
        }

        @JavascriptInterface
        public void mediationEnd() {
            Logger.d(TAG, "mediationEnd: ");
            reportVideoFinished();
            // With no landing page at all, the ad closes as a forced close and no reward status is
            // sent.
            if (TextUtils.isEmpty(mAdsResponse.getLandingPageUrl()) && TextUtils.isEmpty(mAdsResponse.getLandingPagePath())) {
                mWebview.post(new Runnable() {
                    @Override
                    public void run() {
                        forceClose();
                    }
                });
            } else {
                // Otherwise the finished status is sent, gestures are requested, and the landing
                // page is loaded, file path first. Its flag is set later, when onPageFinished sees
                // that URL.
                AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_VIDEO_FINISHED);
                mWebview.post(new Runnable() {
                    @Override
                    public void run() {
                        reportGestures();
                        if (TextUtils.isEmpty(mAdsResponse.getLandingPagePath())) {
                            mWebview.loadUrl(mAdsResponse.getLandingPageUrl());
                        } else {
                            mWebview.loadUrl("file://" + mAdsResponse.getLandingPagePath());
                        }
                        reportLandingPageOpened("rigid");
                    }
                });
            }
        }

        @JavascriptInterface
        public void closeWebView() {
            Logger.d(TAG, "closeWebView: ");
            // This always counts as rewarded; the label records whether the close came from a
            // landing page or straight from the video.
            notifyAdRewarded();
            if (normalLandingPageIsShowing) {
                reportLandingPageDismissed("rigid");
            } else if (animatedLandingPageIsShowing) {
                reportLandingPageDismissed("animated");
            } else {
                reportForceClose();
            }
            finish();
        }

        @JavascriptInterface
        public void goInstallApp() {
            Logger.d(TAG, "goInstallApp: ");
            actionInstall();
        }

        @JavascriptInterface
        public void MediapageClose() {
            // Alias for pages that call close by this name.
            closeWebView();
        }

        @JavascriptInterface
        public void MediapageClick() {
            Logger.d(TAG, "MediapageClick: ");
            actionInstall();
        }

        @JavascriptInterface
        public void animatedEndCard() {
            Logger.d(TAG, "animatedEndCard: ");
            AdEventReporter.getInstance().report(mTag, StatusCode.PRESENT_VIDEO_FINISHED);

            // Set before the post, so a close tapped while the card is showing is treated as a
            // rewarded landing-page close.
            animatedLandingPageIsShowing = true;

            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    reportGestures();
                    // A zero count shows the close button with no wait, placed according to the
                    // page's orientation reply.
                    showCountDownButton(0);
                }
            });

            reportVideoFinished();
            reportLandingPageOpened("animated");
        }

        @JavascriptInterface
        public void replay() {
            Logger.d(TAG, "replay: ");
            replayCount++;
            normalLandingPageIsShowing = false;
            animatedLandingPageIsShowing = false;
            // The countdown button is hidden only when no countdown is configured: an interstitial
            // countdown of zero or less and a close countdown below zero.
            if (mAdsResponse.getInterstitialCountdown() <= 0 && mAdsResponse.getCloseCountdown() < 0) {
                mWebview.post(new Runnable() {
                    @Override
                    public void run() {
                        mCountDownCloseButton.setVisibility(View.GONE);
                    }
                });
            }
            // Read on the next video page load to skip the countdown.
            isReplay = true;
        }

        @JavascriptInterface
        public void landingPageReplay() {
            Logger.d(TAG, "replay: from landingPageReplay");
            // Replay state is reset before the video page is reloaded, so onPageFinished already
            // sees isReplay.
            replay();
            loadVideo();
        }

        @JavascriptInterface
        public void videoDidFailLoading() {
            // No closed status is sent here; unless one was sent earlier, onDestroy sends it.
            reportVideoLoadFailed();
            AdEventReporter.getInstance().report(mTag, StatusCode.UNKNOWN);
            finish();
        }
    }
}
