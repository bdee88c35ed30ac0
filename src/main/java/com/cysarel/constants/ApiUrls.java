package com.cysarel.constants;

/**
 * The ad request endpoint. The default is a placeholder that never resolves; set the real one
 * (or a test server) with {@link #setBaseUrl(String)}.
 */
public class ApiUrls {
    private static String baseUrl = "https://api.cysarel.invalid/v1/ad";

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Unsynchronized static; set it before the first ad request.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
