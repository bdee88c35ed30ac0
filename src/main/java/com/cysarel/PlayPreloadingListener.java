package com.cysarel;

/**
 * Result of an ad request.
 */
public interface PlayPreloadingListener {
    void onLoadFinished();

    /**
     * errorCode is a StatusCode code and reason its enum name.
     */
    void onLoadFailed(int errorCode, String reason);
}
