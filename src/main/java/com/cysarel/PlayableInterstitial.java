package com.cysarel;

import android.content.Context;

import com.cysarel.core.AdEntry;

import org.json.JSONObject;

/**
 * Thin interstitial facade over a shared CysaRel instance.
 */
public class PlayableInterstitial {
    private static PlayableInterstitial instance = new PlayableInterstitial();
    private static CysaRel cysaRel;

    private PlayableInterstitial() {
    }

    /**
     * Must be called before any instance method. Otherwise cysaRel is null and every call throws a
     * NullPointerException.
     */
    public static PlayableInterstitial init(Context context, String appId) {
        cysaRel = CysaRel.init(context, appId);
        return instance;
    }

    public static PlayableInterstitial getInstance() {
        return instance;
    }

    /**
     * 设置自动加载模式
     *
     * @param autoload enable
     */
    public void setAutoload(boolean autoload) {
        cysaRel.setAutoloadEnabled(autoload);
    }

    /**
     * 是否可以播放广告
     *
     * @param adunit 广告单元
     * @return 是否可以播放广告
     */
    public boolean canPresentAd(String adunit) {
        return cysaRel.canPresentAd(adunit);
    }

    public void requestCysaRel(String adUnit, final PlayPreloadingListener preloadingListener) {
        // Always requests with the "user" source and the INTERSTITIAL type.
        cysaRel.requestAd(adUnit, preloadingListener, "user", AdEntry.AdType2.INTERSTITIAL);
    }

    public void requestCysaRel(JSONObject json, final PlayPreloadingListener preloadingListener) {
        cysaRel.requestCysaRel(json, preloadingListener);
    }

    /**
     * 播放广告。
     *
     * @param adUnit          需要的广告单元
     */
    public void presentPlayableAd(final String adUnit, PlayLoadingListener loadListener) {
        cysaRel.presentPlayableAD(adUnit, loadListener);
    }

    public void setChannelId(String channelId) {
        cysaRel.setChannelId(channelId);
    }
}
