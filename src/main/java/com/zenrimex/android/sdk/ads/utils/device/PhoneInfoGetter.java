package com.zenrimex.android.sdk.ads.utils.device;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cysarel.support.AppInstaller;

public final class PhoneInfoGetter {

    private PhoneInfoGetter() {
    }

    /** The device language code, e.g. "zh" or "en". */
    public static String getLanguage() {
        // Delegates entirely to AppInstaller.
        return AppInstaller.getLanguage();
    }

    /** Whether the activity's window hides the status bar. */
    public static boolean isFullScreen(Activity activity) {
        // Only the window's FLAG_FULLSCREEN bit is read.
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Screen width and height in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Index 0 is the width and index 1 the height, as the current display metrics report them.
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
