package com.zenrimex.android.sdk.ads.self.request;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.android.sdk.ads.self.entity.AdReport;
import com.zenrimex.android.sdk.ads.utils.network.AdRequestCallback;
import com.zenrimex.android.sdk.ads.utils.network.HttpRequest;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Sends a report: the template with each {@code ${name}} replaced by the report's value of that
 * name (the report's JSON when there is no template), posted to the report URL.
 */
public class AdReporter {

    public static void report(Context context, String url, String template, AdReport report) {
        // Null or empty URL: nothing is sent and no error is raised.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HttpRequest.create(context, url, fill(template, report), new AdRequestCallback() {
            @Override
            public void onResponse(Map<String, Object> response) {
                HttpRequest.handleResponse(response);
            }
        }).execute();
    }

    private static String fill(String template, AdReport report) {
        JSONObject values = report.toJson();
        // No template: the body is the report's JSON text.
        if (TextUtils.isEmpty(template)) {
            return values.toString();
        }
        String body = template;
        for (Iterator<String> keys = values.keys(); keys.hasNext();) {
            String key = keys.next();
            // Values are turned into text, e.g. count 3 gives "3" and clickExtras gives its JSON.
            // Null values are not in the JSON, so their ${name} stays in the body unchanged.
            body = body.replace("${" + key + "}", values.optString(key));
        }
        return body;
    }
}
