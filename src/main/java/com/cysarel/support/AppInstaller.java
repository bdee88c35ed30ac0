/*
 * Gathers device and network facts as strings and offers the actions an ad can start: opening a
 * market page, and downloading an apk to install. The getters each read one system source and
 * share no state. Some return "" on a SecurityException, and getMacAddress passes SocketException
 * on to its caller. openAppMarket and openAppStore go through startView, which reports whether an
 * activity could be started. downloadAndInstall enqueues the download and registers a one-shot
 * receiver that opens the installer when that download completes.
 */
package com.cysarel.support;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.List;
import java.util.Locale;

/**
 * Device facts for the request parameters, and the app market / download actions of an ad.
 * Facts behind a missing permission are "" or throw; the caller catches.
 */
public class AppInstaller {

    /**
     * Latitude and longitude in degrees and accuracies in meters, as Location reports them;
     * verticalAccuracy stays 0 below API 26.
     */
    public static class LocationInfo {
        double latitude;
        double longitude;
        double horizontalAccuracy;
        double verticalAccuracy;
    }

    /**
     * The web view's user agent stored by BaseWebActivity, else the system one.
     */
    public static String getUserAgent(Context context) {
        String ua = AdConfigStore.getInstance(context).loadUserAgent(null);
        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the http.agent
        // property, itself "" when unset.
        return TextUtils.isEmpty(ua) ? System.getProperty("http.agent", "") : ua;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersion() {
        return getAndroidVersion();
    }

    public static boolean isChineseLocale() {
        // Matches on the language code only, so zh with any region counts.
        return getLanguage().contains("zh");
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getDeviceType(Context context) {
        // The mask keeps only the size bits of screenLayout; large and xlarge both count as
        // tablet, small and normal as phone.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    @SuppressWarnings("deprecation")
    public static String getSerial() {
        return Build.SERIAL;
    }

    @SuppressWarnings("deprecation")
    public static String getNetworkConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network; any connected type other
        // than Wi-Fi, ethernet included, is reported as cellular.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cellular";
    }

    public static String getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    public static String getMacAddress(Context context) throws SocketException {
        // Only the wlan0 interface is read; a missing interface, or one without a hardware
        // address, gives "".
        NetworkInterface wlan = NetworkInterface.getByName("wlan0");
        byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
        if (mac == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            // Each byte is masked to 0..255 and printed as two lowercase hex digits, joined by
            // colons, so bytes 0x0A and 0xFF give "0a:ff".
            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            // Without the phone-state permission getDeviceId throws SecurityException, which is
            // mapped to "".
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Always empty: no other id is sent.
     */
    public static String getOtherId(Context context) {
        return "";
    }

    /**
     * The last known network (else GPS) location; null when there is none.
     */
    public static LocationInfo getLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The network fix is tried first; GPS is asked only when the network provider has no last
        // location.
        Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null) {
            return null;
        }
        LocationInfo info = new LocationInfo();
        info.latitude = location.getLatitude();
        info.longitude = location.getLongitude();
        info.horizontalAccuracy = location.getAccuracy();
        // getVerticalAccuracyMeters exists only from API 26 (O), so older devices report 0.
        info.verticalAccuracy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? location.getVerticalAccuracyMeters() : 0;
        return info;
    }

    /**
     * Opens the first market URL that starts an activity; with none, the market details page of
     * the package.
     */
    public static boolean openAppMarket(Context context, List<String> marketUrls, String packageName) {
        if (marketUrls != null) {
            for (String url : marketUrls) {
                // URLs are tried in list order, stopping at the first that starts an activity; a
                // null or empty list falls straight to the details page.
                if (startView(context, Uri.parse(url), null)) {
                    return true;
                }
            }
        }
        return startView(context, Uri.parse("market://details?id=" + packageName), null);
    }

    /**
     * Opens the package's details page in the given store app.
     */
    public static boolean openAppStore(Activity activity, String appStorePackage, String packageName) {
        // With appStorePackage set, the intent is limited to that package, so the call returns
        // false when that store is not installed.
        return startView(activity, Uri.parse("market://details?id=" + packageName), appStorePackage);
    }

    private static boolean startView(Context context, Uri uri, String targetPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A null package leaves the intent implicit, so any matching app may handle it.
        intent.setPackage(targetPackage);
        // NEW_TASK lets a context that is not an activity start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Downloads the apk with DownloadManager and opens the package installer when it completes.
     *
     * @return whether the download was enqueued
     */
    public static boolean downloadAndInstall(Context context, String packageName, String downloadUrl) {
        // The application context outlives any activity, so the receiver registered on it can
        // still fire after the caller is gone.
        final Context appContext = context.getApplicationContext();
        final DownloadManager dm = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
        final long id;
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
            request.setMimeType("application/vnd.android.package-archive");
            // The apk is saved in the app's external files Downloads folder, so a package named
            // a.b lands as a.b.apk.
            request.setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, packageName + ".apk");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            id = dm.enqueue(request);
        } catch (Exception e) {
            Logger.logError("AppInstaller", "download failed", e);
            return false;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Every download-complete broadcast reaches this receiver; those with another id
                // are ignored and leave it registered.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // Unregistering on the first matching broadcast makes the receiver one-shot; a
                // download that never completes leaves it registered.
                appContext.unregisterReceiver(this);
                // getUriForDownloadedFile gives null when the download did not succeed, and then
                // no installer is opened.
                Uri apk = dm.getUriForDownloadedFile(id);
                if (apk != null) {
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(apk, "application/vnd.android.package-archive");
                    // The read grant lets the installer open the content URI that the download
                    // manager returned.
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        appContext.startActivity(install);
                    } catch (ActivityNotFoundException e) {
                        Logger.logError("AppInstaller", "no package installer", e);
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 this registration must state the exported flag; the completion broadcast is
        // sent by the system download manager, outside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
        return true;
    }
}
