/*
 * Keeps ad entries in one process-wide set, which the lookup methods scan linearly. Lookups match
 * either a full request id or an ad unit (the id with its uid suffix stripped) plus a status code.
 * A ten-slot ring bounds how many native entries stay: each native add takes the next slot and
 * drops that slot's previous occupant from the set. All public methods synchronize on the single
 * instance.
 */
package com.cysarel.core;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 广告条目缓存。
 */
public class AdCache {
    private Set<AdEntry> entries = new HashSet<>();
    private AdEntry[] recent = new AdEntry[10];
    private int cursor;
    private static AdCache instance;

    private AdCache() {
    }

    public static synchronized AdCache getInstance() {
        if (instance == null) {
            instance = new AdCache();
        }
        return instance;
    }


    public synchronized void add(AdEntry entry) {
        if (entry == null) {
            return;
        }
        entries.add(entry);

        // On every add, native or not, the entry already in the current slot leaves the set, but
        // only a native add claims the slot and advances the cursor. For example, the eleventh
        // native add lands in slot 0 and evicts the first.
        int slot = cursor % recent.length;
        AdEntry evicted = recent[slot];
        if (evicted != null) {
            entries.remove(evicted);
        }
        if (entry.isNative()) {
            recent[slot] = entry;
            cursor++;
        }
    }

    public synchronized AdBean getPayload(String id) {
        for (AdEntry entry : entries) {
            // TextUtils.equals treats two nulls as equal, so a null id matches an entry whose id
            // is null.
            if (TextUtils.equals(id, entry.getId())) {
                return entry.getPayload();
            }
        }
        return null;
    }

    public synchronized boolean remove(String id) {
        AdEntry entry = findEntry(id);
        return entry != null && entries.remove(entry);
    }

    public synchronized AdEntry findEntry(String id) {
        for (AdEntry entry : entries) {
            if (TextUtils.equals(id, entry.getId())) {
                return entry;
            }
        }
        return null;
    }

    public synchronized AdEntry findPreferredEntry(String adunit) {
        // 根据广告单元查询是否有满足条件的广告
        ArrayList<AdEntry> chosen = new ArrayList<>();
        for (AdEntry entry : entries) {
            if (TextUtils.equals(adunit, AdEntry.stripUid(entry.getId()))) {
                chosen.add(entry);
            }
        }

        if (!chosen.isEmpty()) {
            // any entry with status 18, return null
            for (AdEntry entry : chosen) {
                // Any status-18 entry for the unit blocks the lookup entirely. Otherwise the first
                // status-17 entry is returned, in the set's unordered iteration order.
                if (entry.getStatus() == 18) {
                    return null;
                }
            }
            // otherwise return the first entry with status 17
            for (AdEntry entry : chosen) {
                if (entry.getStatus() == 17) {
                    return entry;
                }
            }
        }

        return null;
    }

    public synchronized AdEntry findRewardedEntry(String adunit) {
        for (AdEntry entry : entries) {
            if (TextUtils.equals(adunit, AdEntry.stripUid(entry.getId()))) {
                if (entry.getStatus() == 17) {
                    return entry;
                }
            }
        }
        return null;
    }

    public synchronized AdEntry findInterstitialEntry(String adunit) {
        for (AdEntry entry : entries) {
            if (TextUtils.equals(adunit, AdEntry.stripUid(entry.getId()))) {
                if (entry.getStatus() == 16) {
                    return entry;
                }
            }
        }
        return null;
    }


}
