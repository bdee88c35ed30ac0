/*
 * Plain data for one self-served ad, with getters and setters but no logic apart from getCacheDir,
 * which reads DirHelper's shared folder instead of a field. AdResponseParser matches JSON keys to
 * these field names by reflection and fills only int, boolean, String and CloseConfig fields, so
 * renaming a field or changing its type changes what gets filled. A key that is missing or null is
 * skipped, leaving the field at its default: 0, false or null. The parser never sets the String
 * arrays, so they stay null until the click bridge supplies them.
 */
package com.zenrimex.android.sdk.ads.self.entity;

import com.zenrimex.android.sdk.ads.self.request.cache.DirHelper;

/**
 * The ad of a self-served response. AdResponseParser fills the fields from the bid's keys of the
 * same names (closeConfig is a nested object); the cache paths are set by CacheDownloader, the
 * click fields also by the page's click bridge.
 */
public class AdContent {

    // click handling
    private int clickAction;
    private String type;
    private String resUrl;
    private String clickId;
    private String packageName;
    private String appStorePackage;
    private int downloadConfirm;
    private String deepLinkUrl;
    private int redirectMode;
    // markup: html is the ad (the main resources), subResources the landing page
    private String html;
    private String subResources;
    private String cacheAdmPath;
    private String cacheLandingPagePath;
    /**
     * Played by InterstitialVideoView for render type 9 ads, instead of html being loaded into a
     * web view.
     */
    private String videoUrl;
    // kind and layout
    private boolean playableAd;
    private boolean insetAd;
    private int adType;
    /**
     * Compared against 9 to choose video playback; AdPreloader returns without loading anything
     * for that value.
     */
    private int renderType;
    private int preloadMode;
    private int adWidth;
    private int adHeight;
    private int countdownSeconds;
    private int closeWidth;
    private int closeHeight;
    private int closePosition;
    private int closeAreaWidth;
    private int closeAreaHeight;
    /**
     * Filled by the same name-matching pass as its parent. If the bid has no closeConfig object
     * this stays null, while an object with only some keys leaves the rest at 0; for example,
     * {"displayMode":1} gives closeMode 0.
     */
    private CloseConfig closeConfig;
    // reports
    private String adUnitId;
    private String creativeId;
    private String reportExtra;
    private String reportTag;
    private String clickExtra;
    private String reportTemplate;
    private String reportExtras;
    private String showUrl;
    private String videoEndUrl;
    private String secondaryUrl;
    private String chanceReportUrl;
    private String clickUrl;
    private String dismissUrl;
    // handed in by the page's click bridge
    private String[] showUrls;
    /**
     * Like showUrls, this array is skipped by the parser, which handles no array types.
     */
    private String[] clickUrls;
    private int clickType;
    private int version;
    private String appName;
    private String downloadedUrl;
    private String clickDownloadUrl;
    private String downloadCancelUrl;
    private String activatedUrl;

    /** How the close button shows (displayMode 1: at once, with the countdown) and works (closeMode 0: no close area). */
    public static class CloseConfig {
        private int displayMode;
        private int closeMode;

        public int getDisplayMode() {
            return displayMode;
        }

        public int getCloseMode() {
            return closeMode;
        }
    }

    public int getClickAction() {
        return clickAction;
    }

    public String getType() {
        return type;
    }

    /**
     * BrowserOpener loads this link, so it must hold a URL before the built-in browser is opened.
     */
    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setClickId(String clickId) {
        this.clickId = clickId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppStorePackage() {
        return appStorePackage;
    }

    public int getDownloadConfirm() {
        return downloadConfirm;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public int getRedirectMode() {
        return redirectMode;
    }

    /** The folder CacheDownloader caches the markup in. */
    public String getCacheDir() {
        // Null until DirHelper.create has run. Every AdContent returns the same folder because
        // DirHelper keeps it in a static field, and the last create call wins.
        return DirHelper.getCacheDir();
    }

    public String getHtml() {
        return html;
    }

    public String getSubResources() {
        return subResources;
    }

    public String getCacheAdmPath() {
        return cacheAdmPath;
    }

    public void setCacheAdmPath(String cacheAdmPath) {
        this.cacheAdmPath = cacheAdmPath;
    }

    public String getCacheLandingPagePath() {
        return cacheLandingPagePath;
    }

    public void setCacheLandingPagePath(String cacheLandingPagePath) {
        this.cacheLandingPagePath = cacheLandingPagePath;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isPlayableAd() {
        return playableAd;
    }

    public boolean isInsetAd() {
        return insetAd;
    }

    public int getAdType() {
        return adType;
    }

    public int getRenderType() {
        return renderType;
    }

    public int getPreloadMode() {
        return preloadMode;
    }

    /**
     * The only kind-and-layout value with a setter, so it can be changed after parsing.
     */
    public void setPreloadMode(int preloadMode) {
        this.preloadMode = preloadMode;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public int getCloseWidth() {
        return closeWidth;
    }

    public int getCloseHeight() {
        return closeHeight;
    }

    public int getClosePosition() {
        return closePosition;
    }

    public int getCloseAreaWidth() {
        return closeAreaWidth;
    }

    public int getCloseAreaHeight() {
        return closeAreaHeight;
    }

    /**
     * Null when the bid had no closeConfig object, so read the modes only after a null check.
     */
    public CloseConfig getCloseConfig() {
        return closeConfig;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getReportExtra() {
        return reportExtra;
    }

    public String getReportTag() {
        return reportTag;
    }

    public String getClickExtra() {
        return clickExtra;
    }

    public String getReportTemplate() {
        return reportTemplate;
    }

    public String getReportExtras() {
        return reportExtras;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public String getVideoEndUrl() {
        return videoEndUrl;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    public String getChanceReportUrl() {
        return chanceReportUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getDismissUrl() {
        return dismissUrl;
    }

    public void setShowUrls(String[] showUrls) {
        this.showUrls = showUrls;
    }

    public void setClickUrls(String[] clickUrls) {
        this.clickUrls = clickUrls;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDownloadedUrl(String downloadedUrl) {
        this.downloadedUrl = downloadedUrl;
    }

    public void setClickDownloadUrl(String clickDownloadUrl) {
        this.clickDownloadUrl = clickDownloadUrl;
    }

    public void setDownloadCancelUrl(String downloadCancelUrl) {
        this.downloadCancelUrl = downloadCancelUrl;
    }

    public void setActivatedUrl(String activatedUrl) {
        this.activatedUrl = activatedUrl;
    }
}
