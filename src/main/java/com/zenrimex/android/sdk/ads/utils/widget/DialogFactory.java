package com.zenrimex.android.sdk.ads.utils.widget;

import android.app.Activity;
import android.app.Dialog;

import com.zenrimex.android.sdk.ads.utils.device.PhoneInfoGetter;

public final class DialogFactory {

    private DialogFactory() {
    }

    /**
     * A translucent dialog for an interstitial, full screen when the activity is; only the ad's
     * close control dismisses it.
     */
    public static Dialog createDialog(Activity activity) {
        // The theme follows the activity's fullscreen flag, so the dialog neither shows nor hides
        // a status bar differently from the activity.
        Dialog dialog = new Dialog(activity, PhoneInfoGetter.isFullScreen(activity)
                ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Translucent_NoTitleBar);
        // With both off, neither a touch outside nor back dismisses the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }
}
