/*
 * Shows a modal prompt offering Download or Cancel and passes the user's choice to a
 * DialogCallback. Back presses cannot dismiss it, so one of the two buttons must be chosen.
 * Download reports true and Cancel reports false.
 */
package com.zenrimex.android.sdk.ads.utils.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogUtils {

    public interface DialogCallback {
        /** true: the user agreed. */
        void onResult(boolean result);
    }

    private DialogUtils() {
    }

    /** Asks the user to confirm a download. */
    public static void showConfirmDialog(Activity activity, final DialogCallback callback) {
        // callback must not be null, because both click handlers call it without a check.
        new AlertDialog.Builder(activity)
                .setMessage("Download this app?")
                .setCancelable(false)
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(true);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                })
                .show();
    }
}
