package com.cysarel;

import android.text.TextUtils;

import com.cysarel.core.AdBean;
import com.cysarel.core.AdCache;
import com.cysarel.core.AdEntry;

/**
 * Registers a native ad's payload, so its landing page and playable click can find it.
 */
public class EventTracker {

    /**
     * The entry is cached even with a null payload; only a non-empty video page URL marks it ready
     * with status 17.
     */
    public static void track(String id, AdBean payload) {
        AdEntry entry = new AdEntry(id, AdEntry.AdType2.NATIVE);
        entry.setPayload(payload);
        AdCache.getInstance().add(entry);
        if (payload != null && !TextUtils.isEmpty(payload.getVideoPageUrl())) {
            // A playable payload is ready to present.
            entry.setStatus(17);
        }
    }
}
