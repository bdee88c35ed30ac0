/*
 * Routes each status event of a presented ad to the listener registered for the ad's id. On a
 * close it also drops the ad's cache entry and its listener, then tells CysaRel so autoload can
 * request again.
 */
package com.cysarel;

import com.cysarel.constants.StatusCode;
import com.cysarel.core.AdCache;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the events of a presented ad to the listener registered under the ad's id.
 */
public class AdEventReporter {
    private static final AdEventReporter instance = new AdEventReporter();

    private final Map<String, PlayLoadingListener> listeners = new HashMap<>();

    public static AdEventReporter getInstance() {
        return instance;
    }

    /**
     * A second registration for the same id replaces the first; a null listener is stored and
     * later skipped.
     */
    synchronized void register(String tag, PlayLoadingListener listener) {
        listeners.put(tag, listener);
    }

    /**
     * The listener is read under the lock but called outside it, so listener code never runs while
     * this object is locked.
     */
    public void report(String tag, StatusCode status) {
        PlayLoadingListener listener;
        synchronized (this) {
            listener = listeners.get(tag);
        }
        switch (status) {
            case PRESENT_SUCCESSFUL:
                // no listener member for it
                break;
            case PRESENT_VIDEO_START:
                if (listener != null) listener.onVideoStart();
                break;
            case PRESENT_VIDEO_FINISHED:
                if (listener != null) listener.onVideoFinished();
                break;
            case PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED:
                if (listener != null) listener.onLandingPageInstallBtnClicked();
                break;
            case PRESENT_AD_CLOSED:
                if (listener != null) listener.onAdClosed();
                // A closed ad leaves the cache so that its unit is not blocked.
                AdCache.getInstance().remove(tag);
                synchronized (this) {
                    listeners.remove(tag);
                }
                if (tag != null && CysaRel.getInstance() != null) {
                    CysaRel.getInstance().onAdClosed(tag);
                }
                break;
            // Any other status, such as UNKNOWN or REQUEST_PARAMS_ERROR, reaches onAdsError with
            // its code and its enum name as the reason.
            default:
                if (listener != null) listener.onAdsError(status.code, status.toString());
                break;
        }
    }
}
