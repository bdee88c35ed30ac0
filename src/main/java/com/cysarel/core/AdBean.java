/*
 * Holds one ad's settings: page URLs, button flags, a source mark, market and download data,
 * tracking URL lists and countdown values. It also holds two values set after parsing: whether the
 * ad shows as an interstitial and the local path of its cached page. The JSON mapper fills fields
 * through their FieldKey keys, and only some fields have setters. Most getters return the stored
 * value as is, so a field that was never set comes back null, 0, false or -1. A few getters derive
 * their result: the playable, API and replay checks and the gesture tracking URL.
 */
package com.cysarel.core;

import android.text.TextUtils;

import com.cysarel.json.FieldKey;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad payload: filled by {@link com.cysarel.json.JsonObjectMapper} from the ad server's JSON
 * (keys are the snake_case field names) or by {@link AdConfigParser} through the setters.
 */
public class AdBean {
    /**
     * Source mark of yumi_self payloads; they open in APIAdActivity.
     */
    static final int SOURCE_API = -1915059772;

    /**
     * This is the remote page shown first, and getCacheName returns it too.
     */
    @FieldKey(key = "video_page_url")
    private String videoPageUrl;
    @FieldKey(key = "landing_page_url")
    private String landingPageUrl;
    @FieldKey(key = "target_url")
    private String targetUrl;
    // -1 marks an absent button flag, as AdConfigParser does.
    @FieldKey(key = "show_replay_button")
    private int showReplayButton = -1;
    /**
     * getCloseCountdown returns this raw, so -1 there means the flag was absent.
     */
    @FieldKey(key = "show_close_button")
    private int showCloseButton = -1;
    /**
     * getInterstitialCountdown returns this raw; the example payload sets it to 0.
     */
    @FieldKey(key = "show_force_close_button")
    private int showForceCloseButton = -1;
    /**
     * getInstallButtonDelay returns this raw, -1 when absent.
     */
    @FieldKey(key = "show_goto_store_button")
    private int showGotoStoreButton = -1;
    /**
     * CysaRel.requestCysaRel writes this markup to a cache file and stores that file's path in
     * videoPagePath.
     */
    @FieldKey(key = "web_data")
    private String webData;
    /**
     * 0 and 1 count as playable and SOURCE_API marks an API payload; any other value is neither.
     * An absent source keeps 0 and so is playable.
     */
    @FieldKey(key = "source")
    private int source;
    @FieldKey(key = "add_js")
    private String addJs;
    @FieldKey(key = "market_url")
    private ArrayList<String> marketUrl;
    @FieldKey(key = "package_name")
    private String packageName;
    @FieldKey(key = "download_url")
    private String downloadUrl;
    @FieldKey(key = "native_download")
    private boolean nativeDownload;
    @FieldKey(key = "present_trackings")
    private List<String> presentTrackings;
    @FieldKey(key = "video_start_trackings")
    private List<String> videoStartTrackings;
    @FieldKey(key = "video_finished_trackings")
    private List<String> videoFinishedTrackings;
    @FieldKey(key = "video_load_failed_trackings")
    private List<String> videoLoadFailedTrackings;
    @FieldKey(key = "landing_page_opened_trackings")
    private List<String> landingPageOpenedTrackings;
    @FieldKey(key = "landing_page_dismissed_trackings")
    private List<String> landingPageDismissedTrackings;
    @FieldKey(key = "landing_page_clicked_trackings")
    private List<String> landingPageClickedTrackings;
    @FieldKey(key = "video_page_clicked_trackings")
    private List<String> videoPageClickedTrackings;
    @FieldKey(key = "download_start_trackings")
    private List<String> downloadStartTrackings;
    /**
     * A single URL, unlike the tracking lists around it.
     */
    @FieldKey(key = "force_close_tracking")
    private String forceCloseTracking;
    /**
     * This is the base that getGestureTracking extends with a data query.
     */
    @FieldKey(key = "gesture_tracking")
    private String gestureTracking;
    @FieldKey(key = "countdown_enabled")
    private boolean countdownEnabled;
    @FieldKey(key = "countdown_seconds")
    private int countdownSeconds;
    @FieldKey(key = "close_button_delay")
    private int closeButtonDelay;

    // Set by CysaRel, not read from JSON.
    private boolean interstitial;
    /**
     * CysaRel sets this only when the config carried web data; otherwise it stays null.
     */
    private String videoPagePath;

    public void setVideoPageUrl(String v) {
        videoPageUrl = v;
    }

    public void setLandingPageUrl(String v) {
        landingPageUrl = v;
    }

    public void setTargetUrl(String v) {
        targetUrl = v;
    }

    public void setShowReplayButton(int v) {
        showReplayButton = v;
    }

    public void setShowCloseButton(int v) {
        showCloseButton = v;
    }

    public void setShowForceCloseButton(int v) {
        showForceCloseButton = v;
    }

    public void setShowGotoStoreButton(int v) {
        showGotoStoreButton = v;
    }

    public void setSource(int v) {
        source = v;
    }

    public void setAddJs(String v) {
        addJs = v;
    }

    public void setWebData(String v) {
        webData = v;
    }

    public String getWebData() {
        return webData;
    }

    /**
     * CysaRel sets this to true for INTERSTITIAL entries and for every requestCysaRel payload.
     */
    public void setInterstitial(boolean interstitial) {
        this.interstitial = interstitial;
    }

    public void setVideoPagePath(String path) {
        videoPagePath = path;
    }

    /**
     * The cache file of an entry is named after the video page URL.
     */
    public String getCacheName() {
        // It is the same value as the video page URL, so two payloads with the same page share a
        // cache name.
        return videoPageUrl;
    }

    public String getVideoPageUrl() {
        return videoPageUrl;
    }

    public String getVideoPagePath() {
        return videoPagePath;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    /**
     * No landing page is copied locally: the activity loads it from its URL.
     */
    public String getLandingPagePath() {
        return null;
    }

    public boolean isInterstitial() {
        return interstitial;
    }

    public boolean isReplayEnabled() {
        // Only exactly 1 enables replay; 0, -1 (absent) or any other value does not.
        return showReplayButton == 1;
    }

    public int getCloseCountdown() {
        return showCloseButton;
    }

    public int getInterstitialCountdown() {
        return showForceCloseButton;
    }

    public int getInstallButtonDelay() {
        return showGotoStoreButton;
    }

    /**
     * Server ads (source 0) and previews (source 1) are playable.
     */
    public boolean isPlayable() {
        return source == 0 || source == 1;
    }

    public boolean isApi() {
        return source == SOURCE_API;
    }

    public ArrayList<String> getMarketUrl() {
        return marketUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isNativeDownload() {
        return nativeDownload;
    }

    public boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public int getCloseButtonDelay() {
        return closeButtonDelay;
    }

    public List<String> getPresentTrackings() {
        return presentTrackings;
    }

    public String getForceCloseTracking() {
        return forceCloseTracking;
    }

    public List<String> getVideoStartTrackings() {
        return videoStartTrackings;
    }

    public List<String> getVideoFinishedTrackings() {
        return videoFinishedTrackings;
    }

    public List<String> getVideoLoadFailedTrackings() {
        return videoLoadFailedTrackings;
    }

    /**
     * The gesture tracking URL carrying the gesture data as its "data" query value.
     */
    public String getGestureTracking(String data) {
        // A null or empty base is returned unchanged, so no data is attached.
        if (TextUtils.isEmpty(gestureTracking)) {
            return gestureTracking;
        }
        try {
            data = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        // The separator is '&' if the base already has a query, otherwise '?'. For example, base
        // "/g?a=1" with data "x y" gives "/g?a=1&data=x+y".
        return gestureTracking + (gestureTracking.contains("?") ? "&" : "?") + "data=" + data;
    }

    public List<String> getLandingPageOpenedTrackings() {
        return landingPageOpenedTrackings;
    }

    public List<String> getLandingPageDismissedTrackings() {
        return landingPageDismissedTrackings;
    }

    public List<String> getLandingPageClickedTrackings() {
        return landingPageClickedTrackings;
    }

    public List<String> getVideoPageClickedTrackings() {
        return videoPageClickedTrackings;
    }

    public List<String> getDownloadStartTrackings() {
        return downloadStartTrackings;
    }
}
