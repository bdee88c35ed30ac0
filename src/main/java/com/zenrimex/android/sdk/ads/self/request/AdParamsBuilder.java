package com.zenrimex.android.sdk.ads.self.request;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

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
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        JSONObject device = new JSONObject();
        device.put("os", "android");
        device.put("osv", Build.VERSION.RELEASE);
        device.put("make", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        device.put("language", PhoneInfoGetter.getLanguage());
        device.put("w", dm.widthPixels);
        device.put("h", dm.heightPixels);
        device.put("ua", SdkInfo.getUserAgent());
        if (withIds) {
            device.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        return device;
    }

    public static JSONObject getAppInfo(Context context, String appId, String slotId, String appVersion,
            String appPackage, int appCategory) throws JSONException {
        JSONObject app = new JSONObject();
        app.put("id", appId);
        app.put("slotId", slotId);
        app.put("name", String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
        app.put("ver", appVersion);
        app.put("bundle", appPackage);
        app.put("cat", appCategory);
        return app;
    }

    /** One interstitial impression. */
    public static JSONArray getImpInfo() throws JSONException {
        return new JSONArray().put(new JSONObject().put("id", "1").put("instl", 1));
    }
}
