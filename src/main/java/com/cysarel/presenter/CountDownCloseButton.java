/*
 * Draws a filled round button that shows either the seconds left or a cross, and passes taps on to
 * the close listener only once the count has run out. setCount stores the seconds. startCountDown
 * posts a tick every second that decrements and redraws, and when the count reaches zero the tick
 * calls stopCountDown, which makes the button closable. The show methods place and rotate the
 * button to match the screen orientation.
 */
package com.cysarel.presenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Round close button that counts down the seconds before it can close the ad.
 */
public class CountDownCloseButton extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnClickListener closeListener;
    private int count;
    /**
     * Starts false, so taps do nothing until stopCountDown has run.
     */
    private boolean closable;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            count--;
            if (count <= 0) {
                stopCountDown();
            } else {
                invalidate();
                postDelayed(this, 1000);
            }
        }
    };

    public CountDownCloseButton(Context context) {
        super(context);
        backgroundPaint.setColor(0xff444444);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The view's own click listener is this gate; the real handler is kept in closeListener
        // and runs only while closable is true.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closable && closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
    }

    public void setCloseClickedListener(OnClickListener listener) {
        closeListener = listener;
    }

    public void setCount(int seconds) {
        count = seconds;
        invalidate();
    }

    /**
     * Shows the remaining seconds each second, then "×" and the button closes.
     */
    public void startCountDown() {
        // Removing any pending tick first keeps a restart from running two tick chains at once; a
        // count of 0 or less closes at once instead of counting.
        removeCallbacks(tick);
        if (count <= 0) {
            stopCountDown();
            return;
        }
        closable = false;
        invalidate();
        postDelayed(tick, 1000);
    }

    /**
     * Makes the button close at once.
     */
    public void stopCountDown() {
        removeCallbacks(tick);
        closable = true;
        invalidate();
    }

    public void showPortrait() {
        show(0, Gravity.TOP | Gravity.RIGHT);
    }

    /**
     * Content turned 90° clockwise: its top-right corner is the screen's bottom-right.
     */
    public void showLandscape() {
        show(90, Gravity.BOTTOM | Gravity.RIGHT);
    }

    /**
     * Content turned 90° counter-clockwise: its top-right corner is the screen's top-left.
     */
    public void showLandscapeReversed() {
        show(-90, Gravity.TOP | Gravity.LEFT);
    }

    private void show(float rotation, int gravity) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Gravity is set only when the parent uses FrameLayout params; under any other layout the
        // button keeps its position and gets just the rotation.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
            setLayoutParams(params);
        }
        setRotation(rotation);
        setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, Math.min(cx, cy), backgroundPaint);
        textPaint.setTextSize(getHeight() * 0.5f);
        String text = closable ? "×" : String.valueOf(count);
        // The baseline is shifted by half of descent plus ascent; ascent is negative, so the text
        // moves down until it sits centred on cy.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
