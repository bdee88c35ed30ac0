/*
 * Watches whether one ad view is visible and reports changes to a NativeViewListener. A pre-draw
 * listener on the root content view's ViewTreeObserver fires on every frame. Those calls are
 * merged into one CheckTask run at most every 100 ms. CheckTask reads the view's visibility state
 * through ViewUtils and calls the listener. track sets the watched view and re-attaches to a live
 * observer if needed. detach removes the listener and any pending check.
 */
package com.cysarel.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.cysarel.support.ViewUtils;

import java.lang.ref.WeakReference;

public final class NativeViewBinder {
    private final Handler handler;
    private final Context context;
    private final ViewTreeObserver.OnPreDrawListener preDrawListener;
    private WeakReference<View> viewRef;
    private WeakReference<ViewTreeObserver> observerRef;

    private CheckTask checkTask;
    /**
     * True while a check is queued, so many pre-draw calls within 100 ms lead to only one check.
     */
    private boolean pending;
    private NativeViewListener listener;

    public NativeViewBinder(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
        this.checkTask = new CheckTask();
        this.preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                scheduleCheck();
                // Returning true lets the frame draw; the listener only schedules a check.
                return true;
            }
        };
        this.viewRef = new WeakReference<View>(null);
        this.observerRef = new WeakReference<ViewTreeObserver>(null);
        // Attaches once at construction; track retries whenever no live observer is held.
        attachPreDrawListener(context, null);
    }


    void track(final View view) {
        attachPreDrawListener(context, view);
        // Replaces the weak reference only for a different view, so tracking the same view again
        // keeps the existing reference.
        if (viewRef == null || !view.equals(viewRef.get())) {
            viewRef = new WeakReference<View>(view);
        }
    }

    public void setViewListener(final NativeViewListener listener) {
        this.listener = listener;
    }

    private void scheduleCheck() {
        if (!pending) {
            pending = true;
            handler.postDelayed(checkTask, 100);
        }
    }

    private void attachPreDrawListener(Context context, View view) {
        ViewTreeObserver observer = observerRef.get();
        // A ViewTreeObserver can die when the view tree changes, so a dead or missing one is
        // replaced with the root view's current observer.
        if (observer == null || !observer.isAlive()) {
            View rootView = ViewUtils.findContentView(context, view);
            if (rootView == null) {
                Log.d("ImpressionDetector", "root view no available");
                return;
            }

            ViewTreeObserver tObserver = rootView.getViewTreeObserver();
            if (!tObserver.isAlive()) {
                Log.d("ImpressionDetector", "the root view tree observer was not alive.");
            }
            observerRef = new WeakReference<ViewTreeObserver>(tObserver);
            tObserver.addOnPreDrawListener(preDrawListener);
        }
    }

    void detach() {
        ViewTreeObserver observer = observerRef.get();
        if (observer != null && observer.isAlive()) {
            observer.removeOnPreDrawListener(preDrawListener);
        }

        // Drops any queued CheckTask as well as other posted messages on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    class CheckTask implements Runnable {
        /**
         * Starts at 0, so a first state of 0 is not reported until the state has changed at least
         * once.
         */
        private int lastState;

        @Override
        public void run() {
            // Cleared first so the next pre-draw can schedule a new check.
            NativeViewBinder.this.pending = false;
            // The view may have been collected; the null is passed to getVisibilityState and the
            // listener as is.
            View view = viewRef.get();
            if (listener != null) {
                int state = ViewUtils.getVisibilityState(view);
                // state 2 is reported again on every check, other states only when they change
                if (lastState == state && state == 2) {
                    listener.onViewStatusChanged(view, state);
                } else if (lastState != state) {
                    lastState = state;
                    listener.onViewStatusChanged(view, state);
                }
            }
        }
    }

    public static interface NativeViewListener {
        void onViewStatusChanged(final View view, int status);
    }
}
