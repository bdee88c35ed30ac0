/*
 * Checks that the banner, interstitial, media and native adapter factories build the right layer
 * for each provider request type. Type 3 instantiates the class the provider names, type 2 gives
 * the API-flow layer where a factory has one, type 0 (and type 5 for interstitials) gives the
 * direct layer, and a name that resolves to nothing gives null. Each test takes a factory
 * singleton from getInstance, builds providers with the provider helper, and asserts on the
 * returned type or on the flag an adapter sets in init. The media test also covers the per-bean
 * cache and setRequestId reaching layers that are already loaded.
 */
package com.zenrimex.android.sdk.ads.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.adapter.loop.LoopNativeAdapter;
import com.zenrimex.android.sdk.ads.api.alpha.AlphaBannerLayer;
import com.zenrimex.android.sdk.ads.api.alpha.AlphaInterstitialLayer;
import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.direct.DirectBannerLayer;
import com.zenrimex.android.sdk.ads.direct.DirectInterstitialLayer;
import com.zenrimex.android.sdk.ads.direct.DirectMediaLayer;
import com.zenrimex.android.sdk.ads.direct.DirectNativeLayer;
import com.zenrimex.android.sdk.ads.layer.YumiBaseBannerLayer;
import com.zenrimex.android.sdk.ads.layer.YumiBaseInterstitialLayer;
import com.zenrimex.android.sdk.ads.layer.YumiBaseMediaLayer;
import com.zenrimex.android.sdk.ads.listener.LayerListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterFactoryTest {

    /** Test-side adapters, loaded by reflection through request type 3 (the provider name is the class name). */
    public static class ReflectedBanner extends YumiBaseBannerLayer {
        /**
         * Set only by init, so a test can prove the factory called init on the layer it built.
         */
        boolean inited;
        public ReflectedBanner(Activity a, YumiProviderBean p, LayerListener l) { super(a, p, l); }
        @Override public void init() { inited = true; }
    }

    public static class ReflectedInterstitial extends YumiBaseInterstitialLayer {
        boolean inited;
        public ReflectedInterstitial(Activity a, YumiProviderBean p, LayerListener l) { super(a, p, l); }
        @Override public void init() { inited = true; }
    }

    public static class ReflectedMedia extends YumiBaseMediaLayer {
        public ReflectedMedia(Activity a, YumiProviderBean p, LayerListener l) { super(a, p, l); }
        @Override public void init() { }
        /**
         * Exposes the protected requestId so the media test can read what setRequestId pushed into
         * this layer.
         */
        String rid() { return requestId; }
    }

    /**
     * An anonymous listener with no overrides: the factories only need a non-null listener, and no
     * callback is checked here.
     */
    private final LayerListener listener = new LayerListener() { };
    private Activity act;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so every factory gets a
        // live Activity.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static YumiProviderBean provider(String name, String id, int reqType) {
        // The fourth constructor argument stays 0 for every provider in these tests.
        return new YumiProviderBean(name, id, reqType, 0);
    }

    @Test
    public void bannerFactoryLoadsReflectedApiAndDirectLayers() {
        BannerAdapterFactory f = BannerAdapterFactory.getInstance();
        // The provider name is the fully qualified class name, so type 3 makes the factory create
        // ReflectedBanner itself; the cast would throw ClassCastException if any other layer came
        // back.
        ReflectedBanner reflected = (ReflectedBanner) f.loadBannerLayer(act,
                provider(ReflectedBanner.class.getName(), "b1", 3), listener);
        assertTrue(reflected.inited);
        // the flow id of an empty provider id is "" (the hidden flow ids are "")
        assertTrue(f.loadBannerLayer(act, provider("Api", "", 2), listener) instanceof AlphaBannerLayer);
        // Request type 0 routes to the factory's direct layer.
        assertTrue(f.loadBannerLayer(act, provider("Direct", "b3", 0), listener) instanceof DirectBannerLayer);
        // request type 1 names come through the hidden StringCodec: not found, no layer
        assertNull(f.loadBannerLayer(act, provider("Any", "b4", 1), listener));
    }

    @Test
    public void interstitialFactoryLoadsReflectedApiAndDirectLayers() {
        InterstitialAdapterFactory f = InterstitialAdapterFactory.getInstance();
        ReflectedInterstitial reflected = (ReflectedInterstitial) f.loadInterstitialLayer(act,
                provider(ReflectedInterstitial.class.getName(), "i1", 3), listener);
        assertTrue(reflected.inited);
        assertTrue(f.loadInterstitialLayer(act, provider("Api", "", 2), listener) instanceof AlphaInterstitialLayer);
        // For interstitials, request type 5 also routes to the direct layer.
        assertTrue(f.loadInterstitialLayer(act, provider("Direct", "i3", 5), listener) instanceof DirectInterstitialLayer);
    }

    @Test
    public void mediaFactoryCachesLayersAndHandsThemTheRequestId() {
        MediaAdapterFactory f = MediaAdapterFactory.getInstance();
        YumiProviderBean first = provider(ReflectedMedia.class.getName(), "m1", 3);
        // Same class name as first but a different id, so the cache lookups below must tell the
        // two beans apart.
        YumiProviderBean second = provider(ReflectedMedia.class.getName(), "m2", 3);
        YumiProviderBean direct = provider("Direct", "m3", 0);
        YumiBaseMediaLayer a = f.loadMediaLayer(act, first, listener);
        YumiBaseMediaLayer b = f.loadMediaLayer(act, second, listener);
        assertTrue(f.loadMediaLayer(act, direct, listener) instanceof DirectMediaLayer);

        // getCachedMediaLayer returns the very instance loadMediaLayer made for that bean, not a
        // new one.
        assertSame(a, f.getCachedMediaLayer(act, first, listener));
        assertSame(b, f.getCachedMediaLayer(act, second, listener));
        // A bean that was never loaded gives null rather than a freshly built layer.
        assertNull(f.getCachedMediaLayer(act, provider("Never", "m4", 3), listener));
        // the media factory has no API flow layer
        assertNull(f.loadMediaLayer(act, provider("Api", "", 2), listener));

        // Called after both layers exist, so the id must be pushed into layers already cached and
        // not only kept for later ones.
        f.setRequestId("rid-7");
        assertEquals("rid-7", ((ReflectedMedia) a).rid());
        assertEquals("rid-7", ((ReflectedMedia) b).rid());
    }

    @Test
    public void nativeFactoryLoadsAdapterByNameFormatAndDirectLayer() {
        NativeAdapterFactory f = NativeAdapterFactory.getInstance();
        // request type 1: com.zenrimex.android.sdk.ads.adapter.<name lower case>.<name>NativeAdapter
        LoopNativeAdapter adapter = (LoopNativeAdapter) f.loadNativeLayer(act, provider("Loop", "n1", 1), listener);
        // The cast proves the derived class name resolved to LoopNativeAdapter, and inited proves
        // init ran on it.
        assertTrue(adapter.inited);
        assertTrue(f.loadNativeLayer(act, provider("Direct", "n2", 0), listener) instanceof DirectNativeLayer);
        // Like the media factory, the native factory has no layer for request type 2.
        assertNull(f.loadNativeLayer(act, provider("Api", "", 2), listener));
    }
}
