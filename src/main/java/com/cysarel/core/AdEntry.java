/*
 * Holds one ad request: a fixed id and type, a replaceable payload, and a status code that
 * applyStatus limits to 16, 17, 18 or 0. Ids are made by appending a uid suffix to an ad unit, and
 * stripUid removes it again so caches can match entries by unit.
 */
package com.cysarel.core;

import android.text.TextUtils;

import com.cysarel.support.CacheDirProvider;
import com.cysarel.support.HashUtil;

import java.io.File;
import java.util.UUID;

/**
 * 一个广告条目。
 */
public class AdEntry {
    private final String id;
    private final AdType2 type;
    private AdBean payload;
    private int status = 0;

    public AdEntry(String id, AdType2 type) {
        this.id = id;
        this.payload = new AdBean();
        this.type = type;
    }

    /**
     * @return 一个广告请求的唯一id
     */
    public String getId() {
        return id;
    }

    public AdBean getPayload() {
        return payload;
    }

    /**
     * 缓存目录下以哈希值命名的缓存文件路径
     */
    public String getCachePath() {
        return CacheDirProvider.getInstance(null).getCacheDir() + File.separator + getCacheKey();
    }

    private String getCacheKey() {
        // Without a cache name the literal "null" is hashed, so every such entry shares one cache
        // path.
        return HashUtil.hash((payload != null && !TextUtils.isEmpty(payload.getCacheName())) ? payload.getCacheName() : "null");
    }

    public void setPayload(AdBean payload) {
        this.payload = payload;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public AdType2 getType() {
        return type;
    }

    public boolean isNative() {
        return type == AdType2.NATIVE;
    }

    public static String stripUid(String rawUid) {
        String[] parts = rawUid.split("_2uid_");
        // Exactly two parts are needed: "unit_2uid_ab12cd34" gives "unit". A trailing marker such
        // as "unit_2uid_" splits to one part and is returned unchanged.
        if (parts.length == 2) {
            return parts[0];
        } else {
            return rawUid;
        }
    }

    public static String addUid(String rawUid) {
        // The suffix is the first eight characters of a random UUID.
        return rawUid + "_2uid_" + UUID.randomUUID().toString().substring(0, 8);
    }


    public enum AdType2 {
        REWARDED_VIDEO,
        INTERSTITIAL,
        NATIVE,
        CUSTOM,
    }

    public static void applyStatus(AdEntry entry, int status) {
        if (entry == null) return;
        switch (status) {
            case 16:
            case 17:
            case 18:
                entry.setStatus(status);
                break;
            default:
                entry.setStatus(0);
                break;
        }
    }


}
