package com.zenrimex.android.sdk.ads.publish.enumbean;

/**
 * The kind of ad a click comes from.
 */
public enum AdType {
    /**
     * Declaration order fixes ordinal() and compareTo, so reordering changes those results.
     */
    TYPE_INTERSTITIAL,
    TYPE_MEDIA,
    TYPE_NATIVE,
}
