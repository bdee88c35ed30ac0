/*
 * Callbacks for ad lifecycle events, each of them except onReady carrying a pid string.
 */
package com.zenrimex.android.sdk.ads.self.ads.listener;

public interface AdEventListener {

    public void onReady();

    public void onLoaded(String pid);

    public void onClicked(String pid);

    public void onFailed(String pid);

    public void onLandingPage(String pid);

}
