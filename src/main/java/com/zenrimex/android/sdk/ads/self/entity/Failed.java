package com.zenrimex.android.sdk.ads.self.entity;

/**
 * Why a self-served ad failed: a code for reports and a message for the listener.
 */
public enum Failed {
    /**
     * These codes go into reports, so changing a number changes what the report receives.
     */
    REQUEST_PARAMS_ERROR(1, "request params error"),
    REQUEST_TIMEOUT(2, "request timeout"),
    REQUEST_NO_FILL(3, "no fill"),
    SHOW_PARSING_FAILED(4, "ad data invalid"),
    SHOW_TIMEOUT(5, "show timeout");

    private final int code;
    private final String msg;

    Failed(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
