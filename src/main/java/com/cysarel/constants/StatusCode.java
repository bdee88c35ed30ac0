package com.cysarel.constants;

/**
 * Result and event codes the SDK hands to its listeners.
 */
public enum StatusCode {
    UNKNOWN(-1),
    KEY_ERROR(1001),
    CONTEXT_UNINITIALIZED(1002),
    REQUEST_PARAMS_ERROR(1003),
    /**
     * Codes from 2000 are presentation events; AdEventReporter routes all others to onAdsError.
     */
    PRESENT_SUCCESSFUL(2000),
    PRESENT_VIDEO_START(2001),
    PRESENT_VIDEO_FINISHED(2002),
    PRESENT_LANDING_PAGE_INSTALL_BTN_CLICKED(2003),
    PRESENT_AD_CLOSED(2004);

    public final int code;

    StatusCode(int code) {
        this.code = code;
    }
}
