/*
 * Converts dp to pixels by screen density, adding 0.5 before the int cast to round: 3 dp at
 * density 1.5 is 4.5, which gives 5.
 */
package com.zenrimex.android.sdk.ads.utils.device;

import android.content.Context;

public final class WindowSizeUtils {

    private WindowSizeUtils() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
