package com.zenrimex.android.sdk.ads.listener;

/**
 * The listener a layer reports to; the caller hands it in when loading the layer.
 */
public interface LayerListener {
}
