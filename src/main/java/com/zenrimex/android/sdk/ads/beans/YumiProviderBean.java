package com.zenrimex.android.sdk.ads.beans;

/**
 * One ad provider of a mediation config. reqType: 1 or 3 a reflected adapter, 2 the API flow, any
 * other the direct layer; isHeaderBid 1 marks a header-bid provider.
 */
public class YumiProviderBean {

    /**
     * providerName and providerID together form AdapterFactory's layer cache key, e.g. "name_7".
     */
    private String providerName;
    private String providerID;
    private int reqType;
    private int isHeaderBid;

    /**
     * There are no setters, so the values are fixed at construction.
     */
    public YumiProviderBean(String providerName, String providerID, int reqType, int isHeaderBid) {
        this.providerName = providerName;
        this.providerID = providerID;
        this.reqType = reqType;
        this.isHeaderBid = isHeaderBid;
    }

    public String getProviderName() {
        return providerName;
    }

    public String getProviderID() {
        return providerID;
    }

    public int getReqType() {
        return reqType;
    }

    public int getIsHeaderBid() {
        return isHeaderBid;
    }
}
