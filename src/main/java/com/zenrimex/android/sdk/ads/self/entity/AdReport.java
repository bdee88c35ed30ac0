/*
 * Carries the values of one report. All of them are fixed at construction except extras, which
 * setExtras can replace afterwards. toJson writes each value under its own field name, and
 * AdReporter either sends that JSON as is or substitutes its values into a template, so these key
 * names are also the template's placeholder names.
 */
package com.zenrimex.android.sdk.ads.self.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The values of one report; AdReporter fills the report template with them by name.
 */
public class AdReport {

    private final String slotId;
    private final String appId;
    private final String adUnitId;
    private final String creativeId;
    private final int action;
    private final int count;
    private final int level;
    private final int version;
    /**
     * Not final: the one value a caller may change after construction.
     */
    private String extras;
    private final String reportExtra;
    private final String reportTag;
    private final String info;
    private final String clickExtra;
    /**
     * Written as a nested JSON object, so in a template its placeholder is replaced by that
     * object's JSON text.
     */
    private final Map<String, String> clickExtras;
    private final long showTime;
    private final long showDuration;
    private final int failed;
    private final int failCode;
    private final int adType;

    public AdReport(String slotId, String appId, String adUnitId, String creativeId,
            int action, int count, int level, int version,
            String extras, String reportExtra, String reportTag, String info, String clickExtra,
            Map<String, String> clickExtras, long showTime, long showDuration,
            int failed, int failCode, int adType) {
        this.slotId = slotId;
        this.appId = appId;
        this.adUnitId = adUnitId;
        this.creativeId = creativeId;
        this.action = action;
        this.count = count;
        this.level = level;
        this.version = version;
        this.extras = extras;
        this.reportExtra = reportExtra;
        this.reportTag = reportTag;
        this.info = info;
        this.clickExtra = clickExtra;
        this.clickExtras = clickExtras;
        this.showTime = showTime;
        this.showDuration = showDuration;
        this.failed = failed;
        this.failCode = failCode;
        this.adType = adType;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    /** The values under their field names; null values are left out. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null String or a null
            // clickExtras leaves that name out. A template placeholder such as ${info} then stays
            // in the body unreplaced. Numbers are always written, so failed 0 and failCode 0
            // appear for a success.
            json.put("slotId", slotId).put("appId", appId).put("adUnitId", adUnitId).put("creativeId", creativeId)
                    .put("action", action).put("count", count).put("level", level).put("version", version)
                    .put("extras", extras).put("reportExtra", reportExtra).put("reportTag", reportTag)
                    .put("info", info).put("clickExtra", clickExtra)
                    .put("clickExtras", clickExtras == null ? null : new JSONObject(clickExtras))
                    .put("showTime", showTime).put("showDuration", showDuration)
                    .put("failed", failed).put("failCode", failCode).put("adType", adType);
        } catch (JSONException e) {
            // only thrown for non-finite numbers, which there are none of
        }
        return json;
    }
}
