/*
 * Builds an ad layer for a provider, choosing how by its request type. Types 1 and 3 load an
 * adapter class by reflection, type 2 asks the subclass for an API layer, and every other value
 * asks for a default layer. Subclasses supply the class names and the two layers not built by
 * reflection. Any result that is a media layer is stored in layerCache under the provider's name
 * and id. createLayer loads an adapter by provider name alone, passing a null provider and
 * listener.
 */
package com.zenrimex.android.sdk.ads.factory;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.layer.YumiBaseLayer;
import com.zenrimex.android.sdk.ads.layer.YumiBaseMediaLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the layer of a provider by its request type: 1 or 3 a reflected adapter class named by
 * buildAdapterClassName, 2 the API flow layer, any other the direct layer. Media layers are kept in
 * layerCache.
 */
public abstract class AdapterFactory {

    private static final String TAG = "AdapterFactory";

    /**
     * Keys come from getLayerKey, so a second load for the same name and id replaces the earlier
     * layer.
     */
    protected Map<String, YumiBaseMediaLayer> layerCache = new HashMap<String, YumiBaseMediaLayer>();

    public YumiBaseLayer createLayer(Activity act, String providerName) {
        return loadLayerByName(act, providerName);
    }

    protected abstract YumiBaseLayer createDefaultLayer(Activity act, YumiProviderBean provider, LayerListener listener);

    protected abstract YumiBaseLayer createApiLayer(Activity act, YumiProviderBean provider, LayerListener listener);

    protected abstract String buildAdapterClassName(YumiProviderBean provider);

    protected abstract String buildAdapterClassName(String providerName);

    protected YumiBaseLayer loadLayer(Activity act, YumiProviderBean provider, LayerListener listener) {
        YumiBaseLayer layer;
        int reqType = provider.getReqType();
        if (reqType == 1 || reqType == 3) {
            layer = loadAdapter(act, buildAdapterClassName(provider), provider, listener);
        } else if (reqType == 2) {
            layer = createApiLayer(act, provider, listener);
        } else {
            layer = createDefaultLayer(act, provider, listener);
        }
        // A null layer from a failed reflection fails instanceof and is not cached; layers that
        // are not media layers are returned but never cached.
        if (layer instanceof YumiBaseMediaLayer) {
            layerCache.put(getLayerKey(provider), (YumiBaseMediaLayer) layer);
        }
        return layer;
    }

    protected YumiBaseLayer loadLayerByName(Activity act, String providerName) {
        return loadAdapter(act, buildAdapterClassName(providerName), null, null);
    }

    protected String getLayerKey(YumiProviderBean provider) {
        if (provider == null) {
            return null;
        }
        // For name "X" and id "7" the key is "X_7".
        return provider.getProviderName() + "_" + provider.getProviderID();
    }

    /** Creates the adapter class through its (Activity, YumiProviderBean, LayerListener) constructor and inits it; null when that fails. */
    private YumiBaseLayer loadAdapter(Activity act, String className, YumiProviderBean provider, LayerListener listener) {
        YumiBaseLayer layer;
        try {
            // asSubclass throws ClassCastException for a class that does not extend YumiBaseLayer,
            // and the catch turns that into null, just like a missing class or constructor.
            Class<? extends YumiBaseLayer> clz = Class.forName(className).asSubclass(YumiBaseLayer.class);
            layer = clz.getConstructor(Activity.class, YumiProviderBean.class, LayerListener.class)
                    .newInstance(act, provider, listener);
        } catch (Exception e) {
            ZplayDebug.e_s(TAG, "cannot load adapter " + className, e, true);
            return null;
        }
        // init runs outside the try, so an exception thrown from it reaches the caller.
        layer.init();
        return layer;
    }
}
