package com.zenrimex.android.sdk.ads.utils.codec;

/**
 * Stands where the SDK's hidden strings were decoded. No decoder is written: the argument comes back as is.
 */
public final class StringCodec {

    private StringCodec() {
    }

    /**
     * Returns the argument unchanged, null included, so callers get back exactly what they passed.
     */
    public static String decode(String s) {
        return s;
    }
}
