package com.zenrimex.android.sdk.ads.utils.file;

import android.app.Activity;

import com.cysarel.support.AppInstaller;
import com.zenrimex.android.sdk.ads.self.entity.AdContent;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Downloads the ad's app (its resUrl) and installs it when done. The callers all pass false
     * for flag, which changes nothing here.
     */
    public static void download(Activity activity, AdContent content, boolean flag) {
        // A false return from downloadAndInstall only logs a warning. Nothing is retried and the
        // caller is not told.
        if (!AppInstaller.downloadAndInstall(activity, content.getPackageName(), content.getResUrl())) {
            ZplayDebug.w("FileUtils", "download not started: " + content.getResUrl(), true);
        }
    }
}
