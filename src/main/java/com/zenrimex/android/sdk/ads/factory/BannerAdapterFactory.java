/*
 * Builds banner ad layers through a single lazily created factory on top of AdapterFactory.
 * Callers get the factory from getInstance and call loadBannerLayer with either a provider bean or
 * a provider name. The inherited loadLayer or loadLayerByName produces the layer, and the result
 * is cast to YumiBaseBannerLayer. The class also supplies the base class's hooks: a direct layer
 * for the default case, a flow layer chosen by provider ID for the API case, and an adapter class
 * name built from the provider's request type.
 */
package com.zenrimex.android.sdk.ads.factory;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.YumiBaseBannerLayer;
import com.zenrimex.android.sdk.ads.layer.YumiBaseLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;
import com.zenrimex.android.sdk.ads.publish.enumbean.ProviderID;
import com.zenrimex.android.sdk.ads.utils.codec.StringCodec;

/**
 * SDK适配器工厂-横幅(SDK Adapter Factory-Banner)
 * 
 */
public final class BannerAdapterFactory extends AdapterFactory {

	@Override
	public YumiBaseLayer createLayer(Activity act, String providerName) {
		// Sends name-based creation through loadBannerLayer, so the result is cast to the banner
		// type.
		return loadBannerLayer(act, providerName);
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
	 * Private, so getInstance is the only way to reach the factory.
	 */
	private BannerAdapterFactory() {
		// do nothing
	}

	/**
	 * Returns the holder's instance. The holder class is initialized on the first call, and the
	 * JVM runs that initialization once, so every caller shares one factory.
	 */
	public static final BannerAdapterFactory getInstance() {
		return BannerHolder.INSTANCE;
	}

	public final YumiBaseBannerLayer loadBannerLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		// The cast throws ClassCastException if the inherited loadLayer returns a layer that is
		// not a banner layer; a null result passes through as null.
		return (YumiBaseBannerLayer) loadLayer(act, provider, listener);
	}

	public final YumiBaseBannerLayer loadBannerLayer(Activity act, String providerName) {
		return (YumiBaseBannerLayer) loadLayerByName(act, providerName);
	}

	@Override
	protected final String buildAdapterClassName(YumiProviderBean provider) {
		String providerName = provider.getProviderName();
		String bannerClz = null;
		// Request type 1 formats a class name from the provider name, passing it lowercased as the
		// first argument and unchanged as the second. Type 3 uses the provider name itself as the
		// class name. Any other type throws RuntimeException.
		if (provider.getReqType() == 1) {
			bannerClz = String.format(StringCodec.decode(""), providerName.toLowerCase(), providerName);
		} else if (provider.getReqType() == 3) {
			bannerClz = provider.getProviderName();
		} else {
			throw new RuntimeException("");
		}
		return bannerClz;
	}

	@Override
	protected String buildAdapterClassName(String providerName) {
		return String.format(StringCodec.decode(""), providerName.toLowerCase(), providerName);
	}

	protected YumiBaseBannerLayer createFlowLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		// ProviderID.getFlow5 maps the provider ID to a flow ID. The first branch whose constant
		// equals it picks the concrete API banner class, which is initialized before it is
		// returned. If no branch matches, banner stays null and the method returns null.
		String flowID = ProviderID.getFlow5(provider.getProviderID());
		com.zenrimex.android.sdk.ads.layer.api.ApiBannerLayer banner = null;
		if ("".equals(flowID)) {
			banner = new com.zenrimex.android.sdk.ads.api.alpha.AlphaBannerLayer(act, provider, listener);
			banner.init();
		} else if ("".equals(flowID)) {
			banner = new com.zenrimex.android.sdk.ads.api.beta.BetaBannerLayer(act, provider, listener);
			banner.init();
		} else if ("".equals(flowID)) {
			banner = new com.zenrimex.android.sdk.ads.api.gamma.GammaBannerLayer(act, provider, listener);
			banner.init();
		} else if ("".equals(flowID)) {
			banner = new com.zenrimex.android.sdk.ads.api.delta.DeltaBannerLayer(act, provider, listener);
			banner.init();
		} else if ("".equals(flowID)) {
			banner = new com.zenrimex.android.sdk.ads.api.epsilon.EpsilonBannerLayer(act, provider, listener);
			banner.init();
		} else if ("".equals(flowID)) {
			banner = new com.zenrimex.android.sdk.ads.api.zeta.ZetaBannerLayer(act, provider, listener);
			banner.init();
		} else if ("".equals(flowID)) {
			banner = new com.zenrimex.android.sdk.ads.api.eta.EtaBannerLayer(act, provider, listener);
			banner.init();
		} else if ("".equals(flowID)) {
			banner = new com.zenrimex.android.sdk.ads.api.theta.ThetaBannerLayer(act, provider, listener);
			banner.init();
		} else if ("".equals(flowID)) {
			banner = new com.zenrimex.android.sdk.ads.api.ym.YmBannerLayer(act, provider, listener);
			banner.init();
		}
		
		return banner;
	}

	protected YumiBaseBannerLayer createDirectLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
		// Every provider on the default path gets a DirectBannerLayer, and init runs before the
		// layer is handed out.
		com.zenrimex.android.sdk.ads.direct.DirectBannerLayer banner = new com.zenrimex.android.sdk.ads.direct.DirectBannerLayer(act, provider, listener);
		banner.init();
		return banner;
	}

	// lazy load
	private static class BannerHolder {
		private static final BannerAdapterFactory INSTANCE = new BannerAdapterFactory();
	}

}
