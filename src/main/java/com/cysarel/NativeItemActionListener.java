package com.cysarel;

import android.view.View;

/**
 * Clicks and readiness of a native ad item.
 */
public interface NativeItemActionListener {
    void onCanPlay();

    void onVideoClick(View view);

    void onButtonClick(View view);

    void onCoverImageClick(View view);
}
