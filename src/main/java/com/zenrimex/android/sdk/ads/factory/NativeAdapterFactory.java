/*
 * Builds native ad layers through a lazily created single factory on top of AdapterFactory.
 * loadNativeLayer passes a provider bean to the inherited loadLayer and casts the result to
 * YumiBaseNativeLayer. The default hook returns an initialized DirectNativeLayer, and the API hook
 * returns null. Adapter class names follow a readable pattern under
 * com.zenrimex.android.sdk.ads.adapter.
 */
package com.zenrimex.android.sdk.ads.factory;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.YumiBaseLayer;
import com.zenrimex.android.sdk.ads.layer.YumiBaseNativeLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

public class NativeAdapterFactory extends AdapterFactory {
	protected String tag = "YumiBaseAdapterFactory";

	@Override
	protected YumiBaseLayer createDefaultLayer(Activity act,
			YumiProviderBean provider, LayerListener listener) {
		return createDirectLayer(act, provider, listener);
	}

	@Override
	protected YumiBaseLayer createApiLayer(Activity act,
			YumiProviderBean provider, LayerListener listener) {
		return createFlowLayer(act, provider, listener);
	}
	
	private NativeAdapterFactory(){
		//do nothing
	}

	/**
	 * NativeHolder is initialized once, on the first call, so every caller shares one factory.
	 */
	public static NativeAdapterFactory getInstance() {
		return NativeHolder.INSTANCE;
	}

	public final YumiBaseNativeLayer loadNativeLayer(Activity activity, YumiProviderBean provider, LayerListener listener){
		// The cast throws ClassCastException for a non-native layer and returns null unchanged.
		return (YumiBaseNativeLayer) loadLayer(activity, provider, listener);
	}
	
	@Override
	protected String buildAdapterClassName(YumiProviderBean provider) {
		String nativeClz = null;
		String providerName = provider.getProviderName();
		// For request type 1 and provider name "Admob", the format gives
		// com.zenrimex.android.sdk.ads.adapter.admob.AdmobNativeAdapter. For type 3, the provider
		// name is used as the full class name. Any other type throws RuntimeException with the
		// message "unavailable provider request type".
		if(provider.getReqType() == 1){
			nativeClz = String.format("com.zenrimex.android.sdk.ads.adapter.%s.%sNativeAdapter", providerName.toLowerCase(), providerName);
		} else if (provider.getReqType() == 3) {
			nativeClz = provider.getProviderName();
		} else {
			throw new RuntimeException("unavailable provider request type");
		}

		return nativeClz;
	}
	
	@Override
	protected String buildAdapterClassName(String providerName) {
		return String.format("com.zenrimex.android.sdk.ads.adapter.%s.%sNativeAdapter", providerName.toLowerCase(), providerName);
	}

	/**
	 * Returns null, so API-type native providers get no layer from this factory.
	 */
	protected YumiBaseNativeLayer createFlowLayer(Activity act,
			YumiProviderBean provider, LayerListener listener) {
		return null;
	}

	protected YumiBaseNativeLayer createDirectLayer(Activity act,
			YumiProviderBean provider, LayerListener listener) {
		// Only act and provider reach DirectNativeLayer; the listener argument is not passed on.
		// init runs before the layer is returned.
		com.zenrimex.android.sdk.ads.direct.DirectNativeLayer nativeLayer = new com.zenrimex.android.sdk.ads.direct.DirectNativeLayer(act, provider);
		nativeLayer.init();
		return nativeLayer;
	}
	
	
	//static inner class
	private static class NativeHolder {
		private static final NativeAdapterFactory INSTANCE = new NativeAdapterFactory();
	}

}
