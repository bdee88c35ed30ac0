package com.zenrimex.android.sdk.ads.self.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog telling its listener when it comes into view (gains the window focus) and leaves it,
 * e.g. when the activity goes to the background.
 */
public class AdDialog extends Dialog {

    public interface AdVisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private final AdVisibilityListener listener;

    public AdDialog(Context context, int themeResId, AdVisibilityListener listener) {
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A null listener is allowed; focus changes are then ignored.
        if (listener != null) {
            // Focus is also lost when another window, such as the built-in browser dialog, covers
            // this one. So false does not always mean the app went to the background.
            listener.onVisibilityChanged(hasFocus);
        }
    }
}
