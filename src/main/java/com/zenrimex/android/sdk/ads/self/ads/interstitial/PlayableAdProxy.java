/*
 * Plays a self-rendered ad's HTML through a PlayableInterstitial. preload derives placementId from
 * the listener's hash and sends a JSON request holding the HTML, canPresent asks the library about
 * that placement, and presentAd plays it. While playing, callbacks are forwarded to the caller's
 * listener, and show, click, video end and duration are reported through InterstitialAD. preload
 * must run first, since placementId is null until then.
 */
package com.zenrimex.android.sdk.ads.self.ads.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.cysarel.PlayLoadingListener;
import com.cysarel.PlayPreloadingListener;
import com.cysarel.PlayableInterstitial;
import com.cysarel.SimplePlayLoadingListener;
import com.cysarel.presenter.APIAdActivity;
import com.zenrimex.android.sdk.ads.publish.enumbean.AdType;
import com.zenrimex.android.sdk.ads.self.entity.AdContent;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;
import com.zenrimex.android.sdk.ads.self.request.ClickHandler;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.common.DeepLinkOpener;
import com.cysarel.support.HashUtil;

import org.json.JSONException;
import org.json.JSONObject;

class PlayableAdProxy {

    private Activity activity;

    private final AdInfo adResponse;

    private final AdContent adData;

    private PlayableInterstitial playableAd;

    private String placementId;

    PlayableAdProxy(Activity activity, AdInfo adResponse) {
        this.activity = activity;
        this.adResponse = adResponse;
        this.adData = this.adResponse.getAdContent();

        // The library instance is made at construction and is reused for preload, canPresent and
        // presentAd.
        playableAd = PlayableInterstitial.init(activity, null);
    }

    void presentAd(final PlayLoadingListener listener) {
        playableAd.presentPlayableAd(placementId, new SimplePlayLoadingListener() {
            @Override
            public void onVideoStart() {
                InterstitialAD.reportShow(activity, adResponse);
                listener.onVideoStart();
            }

            @Override
            public void onLandingPageInstallBtnClicked() {
                // The click is reported before the landing page opens, with no extras and 0L.
                InterstitialAD.reportClick(activity, adResponse, null, 0L);
                openLandingPage();
                listener.onLandingPageInstallBtnClicked();
            }

            @Override
            public void onAdsError(int errorCode, String reason) {
                listener.onAdsError(errorCode, reason);
            }

            @Override
            public void onVideoFinished() {
                InterstitialAD.reportVideoEnd(activity, adResponse);
                // The duration is always reported as 0L.
                InterstitialAD.reportShowDuration(activity, adResponse, 0L);
                listener.onVideoFinished();
            }

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }
        });
    }

    /**
     * The library's ad activity is used when its weak reference is still alive; otherwise the
     * constructor's activity opens the link.
     */
    private void openLandingPage() {
        String clickUrl = adData.getDeepLinkUrl();
        Activity context;
        if (APIAdActivity.WEAK_INSTANCE.get() == null) {
            context = activity;
        } else {
            context = APIAdActivity.WEAK_INSTANCE.get();
        }

        if (!TextUtils.isEmpty(clickUrl)) {
            if (!DeepLinkOpener.open(context, clickUrl)) {
                ClickHandler.handleClick(adData, context, null, AdType.TYPE_MEDIA);
            }
        } else {
            ClickHandler.handleClick(adData, context, null, AdType.TYPE_MEDIA);
        }
    }

    void preload(PlayPreloadingListener listener) {
        // The id depends only on the listener's hashCode, so preloading twice with the same
        // listener reuses the same placement.
        placementId = HashUtil.hash(String.valueOf(listener.hashCode()));
        JSONObject jsonObject = buildRequestJson();
        if (jsonObject == null) {
            // A request JSON that cannot be built is reported as code -1 with an empty reason,
            // without calling the library.
            listener.onLoadFailed(-1, "");
        } else {
            playableAd.requestCysaRel(jsonObject, listener);
        }
    }

    boolean canPresent() {
        return playableAd.canPresentAd(placementId);
    }

    private JSONObject buildRequestJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("response_target", "yumi_self");
            // 把原始的HTML内容包装成一个假的页面地址
            jsonObject.put("video_page_url", "http://" + HashUtil.hash(adData.getHtml()) + ".html");
            jsonObject.put("web_data", adResponse.getAdContent().getHtml());
        } catch (JSONException e) {
            ZplayDebug.e_s("ZPLAYAdsVideoProxy", "自动配置转换可玩配置失败", e, true);
            jsonObject = null;
        }
        return jsonObject;
    }
}
