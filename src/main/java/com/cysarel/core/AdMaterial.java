/*
 * Carries the creative of one native ad. Fields keyed by dotted paths under native cover a
 * material creative (title, icon, image, video, button), an HTML creative, tracker URL lists and a
 * type. Download and store details are read through the nested payload. isHtml and isMaterial test
 * the type string, and the native ad classes use them to accept or reject the material.
 */
package com.cysarel.core;

import android.text.TextUtils;

import com.cysarel.json.FieldKey;
import com.cysarel.json.JsonNested;

import java.util.ArrayList;
import java.util.List;

public class AdMaterial {
    @JsonNested
    private AdBean payload;
    @FieldKey(key = "native.material.title")
    private String title;
    @FieldKey(key = "native.material.icon")
    private String icon;
    @FieldKey(key = "native.material.ratios")
    private Double ratio;
    @FieldKey(key = "native.material.image")
    private String image;
    @FieldKey(key = "native.material.description")
    private String description;
    @FieldKey(key = "native.material.video")
    private String video;
    @FieldKey(key = "native.material.playable_button")
    private String playableButton;
    @FieldKey(key = "native.html.ratios")
    private Double htmlRatio;
    @FieldKey(key = "native.html.html_content")
    private String htmlContent;
    @FieldKey(key = "native.tracker.native_present_trackers")
    private List<String> presentTrackers;
    @FieldKey(key = "native.tracker.click_from_native_trackers")
    private List<String> clickTrackers;
    @FieldKey(key = "native.tracker.click_trigger_playable_trackers")
    private List<String> clickPlayableTrackers;
    @FieldKey(key = "native.type")
    private String type;
    /**
     * This field has no key annotation; registerAd in the native ad classes fills it with a random
     * UUID.
     */
    private String id;
    @FieldKey(key = "native.native_landing_code")
    private String landingCode;


    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public Double getRatio() {
        // The HTML ratio wins over the material ratio, and -1 is returned when neither is set. For
        // example, an unset HTML ratio and a material ratio of 1.5 give 1.5.
        return htmlRatio != null ? htmlRatio : ratio != null ? ratio : -1;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String videoPath) {
        this.video = videoPath;
    }

    public String getPlayableButton() {
        return playableButton;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public String getLandingCode() {
        return landingCode;
    }

    public void replaceLandingCode(String target, String to) {
        // An empty landing code or an empty replacement leaves the code unchanged; otherwise every
        // literal occurrence of target is replaced.
        if ((TextUtils.isEmpty(landingCode))) return;
        if ((TextUtils.isEmpty(to))) return;
        landingCode = landingCode.replace(target, to);
    }

    public List<String> getPresentTrackers() {
        return presentTrackers;
    }

    public List<String> getClickTrackers() {
        return clickTrackers;
    }

    public List<String> getClickPlayableTrackers() {
        return clickPlayableTrackers;
    }

    public AdBean getPayload() {
        return payload;
    }

    /**
     * The type is compared with the type key's value, so a null or unknown type makes both isHtml
     * and isMaterial false.
     */
    public boolean isHtml() {
        return TextUtils.equals(type, "html");
    }

    public boolean isMaterial() {
        return TextUtils.equals(type, "material");
    }

    /**
     * This and the download accessors below read the nested payload and assume it is non-null.
     */
    public ArrayList<String> getMarketUrls() {
        return payload.getMarketUrl();
    }

    public String getPackageName() {
        return payload.getPackageName();
    }

    public String getDownloadUrl() {
        return payload.getDownloadUrl();
    }

    public boolean isNativeDownload() {
        return payload.isNativeDownload();
    }

    public List<String> getDownloadStartTrackers() {
        return payload.getDownloadStartTrackings();
    }

}
