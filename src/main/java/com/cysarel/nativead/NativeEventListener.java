package com.cysarel.nativead;

import android.view.View;

/**
 * Told when a rendered native ad is first seen on screen and each time it is tapped.
 */
public interface NativeEventListener {
    /**
     * Both callbacks receive the rendered ad view.
     */
    void onAdImpressed(View view);

    void onAdClicked(View view);
}
