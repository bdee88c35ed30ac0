/*
 * Builds the JSON pieces of a self-served ad request: a device object from the display metrics and
 * device helpers, an app object from the caller's ids plus the app's label, and a one-entry
 * impression array. Each method returns a new object, and the caller assembles them into the
 * request.
 */
package com.zenrimex.android.sdk.ads.self.request;

import android.content.Context;
import android.util.DisplayMetrics;

import com.cysarel.support.AppInstaller;
import com.zenrimex.android.sdk.ads.config.SdkInfo;
import com.zenrimex.android.sdk.ads.utils.device.PhoneInfoGetter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device, app and impression parts of a self-served ad request.
 */
public class AdParamsBuilder {

    /** withIds adds the Android id. */
    public static JSONObject getDeviceInfo(Context context, boolean withIds) throws JSONException {
        // Width and height come from the display metrics in pixels, as the current resources
        // report them.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        JSONObject device = new JSONObject();
        device.put("os", "android");
        device.put("osv", AppInstaller.getOsVersion());
        device.put("make", AppInstaller.getManufacturer());
        device.put("model", AppInstaller.getDeviceModel());
        device.put("language", PhoneInfoGetter.getLanguage());
        device.put("w", dm.widthPixels);
        device.put("h", dm.heightPixels);
        device.put("ua", SdkInfo.getUserAgent());
        // The Android id is added only when asked for; otherwise the key is absent rather than
        // empty.
        if (withIds) {
            device.put("androidId", AppInstaller.getAndroidId(context));
        }
        return device;
    }

    public static JSONObject getAppInfo(Context context, String appId, String slotId, String appVersion,
            String appPackage, int appCategory) throws JSONException {
        JSONObject app = new JSONObject();
        app.put("id", appId);
        app.put("slotId", slotId);
        // The label the package manager loads for the app, turned into a plain string.
        app.put("name", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        app.put("ver", appVersion);
        app.put("bundle", appPackage);
        app.put("cat", appCategory);
        return app;
    }

    /** One interstitial impression. */
    public static JSONArray getImpInfo() throws JSONException {
        // The impression id is the string "1" and instl is 1.
        return new JSONArray().put(new JSONObject().put("id", "1").put("instl", 1));
    }
}
