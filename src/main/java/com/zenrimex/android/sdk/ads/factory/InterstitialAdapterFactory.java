/*
 * Builds interstitial ad layers through one shared factory that is created lazily. Callers obtain
 * the factory with getInstance and call loadInterstitialLayer with a provider bean or a provider
 * name. The inherited loadLayer or loadLayerByName does the work, and the result is cast to
 * YumiBaseInterstitialLayer. The overridden hooks choose between a DirectInterstitialLayer for the
 * default case and a flow-specific API layer for the API case. They also derive the adapter class
 * name from the provider's request type.
 */
package com.zenrimex.android.sdk.ads.factory;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.YumiBaseInterstitialLayer;
import com.zenrimex.android.sdk.ads.layer.YumiBaseLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;
import com.zenrimex.android.sdk.ads.publish.enumbean.ProviderID;
import com.zenrimex.android.sdk.ads.utils.codec.StringCodec;

/**
 * SDK适配器工厂-插屏(SDK Adapter Factory-Interstitial)
 * 
 */
public final class InterstitialAdapterFactory extends AdapterFactory {

	@Override
	public YumiBaseLayer createLayer(Activity act, String providerName) {
		// Delegates to loadInterstitialLayer so a name-based request yields an interstitial-typed
		// layer.
		return loadInterstitialLayer(act, providerName);
	}

	@Override
	protected YumiBaseLayer createDefaultLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		return createDirectLayer(act, provider, listener);
	}

	@Override
	protected YumiBaseLayer createApiLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		return createFlowLayer(act, provider, listener);
	}

	/**
	 * The private constructor keeps creation inside InterstitialHolder.
	 */
	private InterstitialAdapterFactory() {
		// do nothing
	}

	/**
	 * The JVM initializes InterstitialHolder once, on this first call, so all callers receive the
	 * same factory instance.
	 */
	public static final InterstitialAdapterFactory getInstance() {
		return InterstitialHolder.INSTANCE;
	}

	public final YumiBaseInterstitialLayer loadInterstitialLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		// A layer of another type makes this cast throw ClassCastException; a null from loadLayer
		// is returned unchanged.
		return (YumiBaseInterstitialLayer) loadLayer(act, provider, listener);
	}

	public final YumiBaseInterstitialLayer loadInterstitialLayer(Activity act, String providerName) {
		return (YumiBaseInterstitialLayer) loadLayerByName(act, providerName);
	}

	@Override
	protected final String buildAdapterClassName(YumiProviderBean provider) {
		String providerName = provider.getProviderName();
		String interstitialClz = null;
		// With request type 1, the class name comes from a format string filled with the provider
		// name, first lowercased and then as given. With type 3, the provider name is taken whole
		// as the class name. Other request types raise RuntimeException.
		if (provider.getReqType() == 1) {
			interstitialClz = String.format(StringCodec.decode(""), providerName.toLowerCase(), providerName);
		} else if (provider.getReqType() == 3) {
			interstitialClz = provider.getProviderName();
		} else {
			throw new RuntimeException("");
		}
		return interstitialClz;
	}

	@Override
	protected String buildAdapterClassName(String providerName) {
		// The name-only variant always uses the request type 1 pattern, with no request type
		// check.
		return String.format(StringCodec.decode(""), providerName.toLowerCase(), providerName);
	}

	protected YumiBaseInterstitialLayer createFlowLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		// The flow ID comes from ProviderID.getFlow5 applied to the provider ID. Branches are
		// tested in order, and the first constant equal to it decides which API interstitial class
		// is built and initialized. When none is equal, interstitial remains null and null is
		// returned.
		String flowID = ProviderID.getFlow5(provider.getProviderID());
		com.zenrimex.android.sdk.ads.layer.api.ApiInterstitialLayer interstitial = null;
		if ("".equals(flowID)) {
			interstitial = new com.zenrimex.android.sdk.ads.api.alpha.AlphaInterstitialLayer(act, provider, listener);
			interstitial.init();
		} else if ("".equals(flowID)) {
			interstitial = new com.zenrimex.android.sdk.ads.api.beta.BetaInterstitialLayer(act, provider, listener);
			interstitial.init();
		} else if ("".equals(flowID)) {
			interstitial = new com.zenrimex.android.sdk.ads.api.gamma.GammaInterstitialLayer(act, provider, listener);
			interstitial.init();
		} else if ("".equals(flowID)) {
			interstitial = new com.zenrimex.android.sdk.ads.api.delta.DeltaInterstitialLayer(act, provider, listener);
			interstitial.init();
		} else if ("".equals(flowID)) {
			interstitial = new com.zenrimex.android.sdk.ads.api.epsilon.EpsilonInterstitialLayer(act, provider, listener);
			interstitial.init();
		} else if ("".equals(flowID)) {
			interstitial = new com.zenrimex.android.sdk.ads.api.zeta.ZetaInterstitialLayer(act, provider, listener);
			interstitial.init();
		} else if ("".equals(flowID)) {
			interstitial = new com.zenrimex.android.sdk.ads.api.eta.EtaInterstitialLayer(act, provider, listener);
			interstitial.init();
		} else if ("".equals(flowID)) {
			interstitial = new com.zenrimex.android.sdk.ads.api.theta.ThetaInterstitialLayer(act, provider, listener);
			interstitial.init();
		} else if ("".equals(flowID)) {
			interstitial = new com.zenrimex.android.sdk.ads.api.ym.YmInterstitialLayer(act, provider, listener);
			interstitial.init();
		} 
		
		return interstitial;
	}

	protected YumiBaseInterstitialLayer createDirectLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		// The default path always builds a DirectInterstitialLayer and runs init on it before
		// returning.
		com.zenrimex.android.sdk.ads.direct.DirectInterstitialLayer interstitial = new com.zenrimex.android.sdk.ads.direct.DirectInterstitialLayer(act, provider, listener);
		interstitial.init();
		return interstitial;
	}

	// lazy load
	private static class InterstitialHolder {
		private static final InterstitialAdapterFactory INSTANCE = new InterstitialAdapterFactory();
	}

}
