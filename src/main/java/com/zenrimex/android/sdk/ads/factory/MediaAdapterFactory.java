/*
 * Builds video (media) ad layers through a lazily created single factory, and works with the
 * inherited layerCache map. loadMediaLayer creates layers through the base class's loadLayer or
 * loadLayerByName and casts them to YumiBaseMediaLayer. getCachedMediaLayer reads an existing
 * layer from layerCache by the key that getLayerKey gives for a provider. setRequestId pushes one
 * request ID to every cached layer. The API hook yields no layer, so only the direct path produces
 * media layers here.
 */
package com.zenrimex.android.sdk.ads.factory;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.YumiBaseLayer;
import com.zenrimex.android.sdk.ads.layer.YumiBaseMediaLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;
import com.zenrimex.android.sdk.ads.utils.codec.StringCodec;
import com.zenrimex.android.sdk.ads.utils.collection.CollectionUtils;

import java.util.Iterator;
import java.util.Map.Entry;

/**
 * SDK适配器工厂-视频(SDK Adapter Factory-Media)
 * 
 */
public final class MediaAdapterFactory extends AdapterFactory {

	@Override
	public YumiBaseLayer createLayer(Activity act, String providerName) {
		return loadMediaLayer(act, providerName);
	}

	@Override
	protected YumiBaseLayer createDefaultLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		return createDirectLayer(act, provider, listener);
	}

	@Override
	protected YumiBaseLayer createApiLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		// API-type media providers get whatever createUnsupportedLayer returns, which is null.
		return createUnsupportedLayer(act, provider, listener);
	}

	private MediaAdapterFactory() {
		// do nothing
	}

	/**
	 * The MediaHolder class is initialized once, on first access, so this always returns the same
	 * factory.
	 */
	public static final MediaAdapterFactory getInstance() {
		return MediaHolder.INSTANCE;
	}

	public final YumiBaseMediaLayer loadMediaLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		// Casting to YumiBaseMediaLayer throws ClassCastException on a different layer type; null
		// passes through.
		return (YumiBaseMediaLayer) loadLayer(act, provider, listener);
	}

	public final YumiBaseMediaLayer loadMediaLayer(Activity act, String providerName) {
		return (YumiBaseMediaLayer) loadLayerByName(act, providerName);
	}
	
	/**
	 * Returns null in three cases: provider is null, the key has no text, or layerCache holds
	 * nothing under the key. Otherwise it returns the cached layer without creating a new one.
	 */
	public final YumiBaseMediaLayer getCachedMediaLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		String key = getLayerKey(provider);
		if (provider != null) {
			if (CollectionUtils.hasText(key)) {
				// cache has value
				YumiBaseMediaLayer media = layerCache.get(key);
				if (media != null) {
					return media;
				} else {
					return null;
				}
			}
		}
		return null;
	}
	
	public final void setRequestId(String requestId) {
		// Calls setRID on each cached layer with the same request ID; when the cache is empty,
		// nothing happens.
		if (CollectionUtils.isNotEmpty(layerCache)) {
			Iterator<Entry<String, YumiBaseMediaLayer>> it = layerCache.entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, YumiBaseMediaLayer> entry = it.next();
				YumiBaseMediaLayer layer = entry.getValue();
				layer.setRID(requestId);
			}
		}
	}

	@Override
	protected final String buildAdapterClassName(YumiProviderBean provider) {
		String providerName = provider.getProviderName();
		String mediaClz = null;
		// Request type 1 fills a format string with the provider name, lowercased and then as
		// given. Type 3 uses the provider name directly as the class name. Any other value throws
		// RuntimeException.
		if (provider.getReqType() == 1) {
			mediaClz = String.format(StringCodec.decode(""), providerName.toLowerCase(), providerName);
		} else if (provider.getReqType() == 3) {
			mediaClz = provider.getProviderName();
		} else {
			throw new RuntimeException("");
		}
		return mediaClz;
	}

	@Override
	protected String buildAdapterClassName(String providerName) {
		return String.format(StringCodec.decode(""), providerName.toLowerCase(), providerName);
	}
	
	protected YumiBaseMediaLayer createUnsupportedLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
	    // stub
	    return null;
	}

	protected YumiBaseMediaLayer createDirectLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		// Each default-path media layer is a new DirectMediaLayer, initialized before return.
		com.zenrimex.android.sdk.ads.direct.DirectMediaLayer media = new com.zenrimex.android.sdk.ads.direct.DirectMediaLayer(act, provider, listener);
		media.init();
		return media;
	}
	

	// lazy load
	private static class MediaHolder {
		private static final MediaAdapterFactory INSTANCE = new MediaAdapterFactory();
	}

}
