/*
 * Builds an AdBean from a JSON response, chosen by its response_target. A preview response reads
 * short button keys and may carry extra script. The other recognised target reads long button keys
 * plus web data and is marked as API-sourced. Any other target, or a null object, yields null.
 */
package com.cysarel.core;

import android.text.TextUtils;

import org.json.JSONObject;

public class AdConfigParser {
    private final JSONObject json;

    public AdConfigParser(JSONObject json) {
        this.json = json;
    }

    public AdBean parseConfig() {
        AdBean payload = null;
        if (json != null) {
            String responseTarget = this.json.optString("response_target");
            if (TextUtils.equals(responseTarget, "preview")) {
                payload = new AdBean();
                payload.setVideoPageUrl(this.json.optString("video_page_url"));
                payload.setLandingPageUrl(this.json.optString("landing_page_url"));
                payload.setTargetUrl(this.json.optString("target_url"));
                // Button flags default to -1 when their key is absent; missing strings come back
                // empty from optString.
                payload.setShowReplayButton(this.json.optInt("show_replay_button", -1));

                payload.setShowCloseButton(this.json.optInt("scb", -1));   // 关闭按钮
                payload.setShowForceCloseButton(this.json.optInt("sfcb", -1));  // 强制关闭按钮
                payload.setShowGotoStoreButton(this.json.optInt("sgsb", -1));  // 跳转商店按钮

                // 开发者预览 source+add_js
                int source = this.json.optInt("source", 0);
                payload.setSource(source);
                // A source of 1 overrides whatever sfcb supplied with 15 and attaches the add_js
                // string; other sources keep the parsed flags.
                if (source == 1) {
                    payload.setShowForceCloseButton(15);
                    payload.setAddJs(this.json.optString("add_js"));
                }
            }

            // This is checked independently of the preview branch, but both cannot match because
            // the target holds one value.
            if (TextUtils.equals(responseTarget, "yumi_self")) {
                payload = new AdBean();
                payload.setVideoPageUrl(this.json.optString("video_page_url"));
                payload.setLandingPageUrl(this.json.optString("landing_page_url"));
                payload.setShowReplayButton(this.json.optInt("show_replay_button", -1));

                payload.setShowCloseButton(this.json.optInt("show_close_button", -1));   // 关闭按钮
                payload.setShowForceCloseButton(this.json.optInt("show_force_close_button", -1));  // 强制关闭按钮
                payload.setShowGotoStoreButton(this.json.optInt("show_goto_store_button", -1));  // 跳转商店按钮
                payload.setWebData(this.json.optString("web_data"));

                payload.setSource(AdBean.SOURCE_API);
            }
        }
        return payload;
    }

}
