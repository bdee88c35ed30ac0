package com.zenrimex.android.sdk.ads.self.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The web view ads show in; it keeps the points of the last touch down and the last touch up
 * (the click), in view coordinates.
 */
public class AdView extends WebView {

    private final float[] lastDownArea = new float[2];
    private final float[] lastTouchArea = new float[2];

    public AdView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up are recorded. A cancelled gesture leaves the previous up point.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastDownArea[0] = event.getX();
            lastDownArea[1] = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            lastTouchArea[0] = event.getX();
            lastTouchArea[1] = event.getY();
        }
        // The touch is always passed on, so recording never changes how the page handles it.
        return super.onTouchEvent(event);
    }

    public float[] getLastTouchArea() {
        // A copy, so callers cannot change the recorded point.
        return lastTouchArea.clone();
    }

    public float[] getLastDownArea() {
        return lastDownArea.clone();
    }
}
