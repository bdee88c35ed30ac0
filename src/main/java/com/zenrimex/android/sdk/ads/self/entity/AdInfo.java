package com.zenrimex.android.sdk.ads.self.entity;

/**
 * One self-served ad response: its top-level fields and the ad ({@link AdContent}) of its first
 * bid. AdResponseParser fills the fields from the keys of the same names.
 */
public class AdInfo {

    /**
     * Field names are the response keys. adContent has no key of its own; it is set from
     * seatbid[0].bid[0].
     */
    private String key;
    private String slotId;
    private String appId;
    private String extras;
    private int adType;
    private AdContent adContent;

    public String getKey() {
        return key;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public String getAppId() {
        return appId;
    }

    public String getExtras() {
        return extras;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public AdContent getAdContent() {
        return adContent;
    }

    /**
     * Set by AdResponseParser after the top-level fields are filled.
     */
    public void setAdContent(AdContent adContent) {
        this.adContent = adContent;
    }
}
