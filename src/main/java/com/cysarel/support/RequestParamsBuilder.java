/*
 * Gathers app, device, screen, network, location and identifier values into a map and encodes them
 * as a URL query string for ad requests. Values are URL-encoded as UTF-8 and null values become
 * empty; keys are appended as they are. If any lookup throws, the entries gathered so far are
 * still encoded, so the result can be partial. An empty map gives an empty string, which
 * buildRequestUrl turns into a null URL.
 */
package com.cysarel.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestParamsBuilder {

    public static String buildParams(Context context, String appId, String adUnitId, String requestType,
                                     String channelId) {

        // Filled step by step so that the catch block can still encode whatever was added before a
        // failure.
        Map<String,String> maps = new HashMap<String, String>();
        String params = null;

        try {

            final PackageManager packageManager = context.getApplicationContext().getPackageManager();
            // An unknown package name throws here and leads to the partial-result path.
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            
            int dpi = metrics.densityDpi;
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            
            // When location lookup fails, the fields are absent, so optDouble returns NaN and the
            // values below become "NaN".
            JSONObject location = getLocationJson(context);

            maps.put("app_id", appId);
            maps.put("ad_unit_id", adUnitId);
            maps.put("sdk_version", "2.4.1");
            maps.put("app_name", packageManager.getApplicationLabel(applicationInfo).toString());
            maps.put("app_version", packageInfo.versionName);
            maps.put("app_bundle_id", context.getPackageName());
            maps.put("os_version", AppInstaller.getOsVersion());
            maps.put("device_type", AppInstaller.getDeviceType(context));
            maps.put("device_model",AppInstaller.getDeviceModel());
            maps.put("language",AppInstaller.getLanguage());
            maps.put("dpi", String.valueOf(dpi));
            maps.put("width", String.valueOf(width));
            maps.put("height",String.valueOf(height));
            maps.put("network_connection_type",AppInstaller.getNetworkConnectionType(context));
            maps.put("orientation",AppInstaller.getOrientation(context));
            maps.put("request_type",requestType);
            // Trimmed, and null becomes "", e.g. " abc " gives "abc".
            maps.put("channel_id", trimOrEmpty(channelId));


            maps.put("latitude", "" + location.optDouble("latitude"));
            maps.put("longitude", "" + location.optDouble("longitude"));
            maps.put("horizontal_accuracy", "" + location.optDouble("horizontal_accuracy"));
            maps.put("vertical_accuracy", "" + location.optDouble("vertical_accuracy"));
            maps.put("user_agent",AppInstaller.getUserAgent(context));
            maps.put("manufacturer", AppInstaller.getManufacturer());
            maps.put("brand", AppInstaller.getBrand());
            
            // Hardware and account identifiers go through HashUtil.hash before inclusion.
            maps.put("mac_address", HashUtil.hash(AppInstaller.getMacAddress(context)));
            maps.put("imei",HashUtil.hash(AppInstaller.getImei(context)));
            maps.put("imsi", HashUtil.hash(AppInstaller.getImsi(context)));
            maps.put("android_id", HashUtil.hash(AppInstaller.getAndroidId(context)));
            maps.put("",AppInstaller.getOtherId(context));
            // May start a background refresh; this call gets the value already stored.
            maps.put("advertising_id", AdConfigStore.getInstance(context).fetchAdvertisingId(""));
            maps.put("serial",AppInstaller.getSerial());
            maps.put("client_timestamp", String.valueOf(System.currentTimeMillis()));
            params = encodeParams(maps);
        } catch (Exception e) {
            Logger.log("BuildRequestParams", e.getMessage());
            // Encodes only the entries put before the exception.
            params = encodeParams(maps);
        }

        return params;
    }

    private static String trimOrEmpty(String input) {
        return TextUtils.isEmpty(input) ? "" : input.trim();
    }

    /**
     * HashMap iteration order is unspecified, so parameter order varies. For example {a: "x y", b:
     * null} encodes to "a=x+y&b=" in some order.
     */
    private static String encodeParams(Map<String,String> paramMap) {
        StringBuilder builder = new StringBuilder();
        for(String key : paramMap.keySet()) {
            String value = paramMap.get(key);
            try {
                builder.append(key)
                        .append("=")
                        .append(
                                URLEncoder.encode(value == null ? "" : value,"UTF-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a standard charset, so this branch only skips an entry in theory.
                Logger.log("BuildRequestParams", e.getMessage());
            }
        }

        String params = builder.toString();
        // Removes the trailing separator; an empty map stays "".
        if(params.endsWith("&")) {
            params = params.substring(0,params.length()-1);
        }
        return params;
    }

    private static JSONObject getLocationJson(Context context) {
        final JSONObject json = new JSONObject();
        
        try {
            // A null or failing location result is caught, leaving the object with whatever fields
            // were set before the failure.
            AppInstaller.LocationInfo locationInfo = AppInstaller.getLocation(context);
            json.put("latitude", locationInfo.latitude);
            json.put("longitude", locationInfo.longitude);
            json.put("horizontal_accuracy", locationInfo.horizontalAccuracy);
            json.put("vertical_accuracy", locationInfo.verticalAccuracy);
        } catch (Exception e) {
            Logger.log("BuildRequestParams", e.getMessage());
        }
        
        return json;
    }



}
