package com.zenrimex.android.sdk.ads.publish.enumbean;

/**
 * Provider ids. A provider id starts with its flow part: the first five characters.
 */
public enum ProviderID {
    /**
     * No constants: the type only holds the static helper below.
     */
    ;

    /** The flow part of a provider id: its first five characters (the whole id when shorter). */
    public static String getFlow5(String providerId) {
        // Ids of five characters or fewer come back unchanged, e.g. "abc" stays "abc"; null stays
        // null.
        if (providerId == null || providerId.length() <= 5) {
            return providerId;
        }
        // For example, "abcdefgh" gives "abcde".
        return providerId.substring(0, 5);
    }
}
