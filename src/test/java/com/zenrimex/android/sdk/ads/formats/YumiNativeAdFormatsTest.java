/*
 * Checks the native ad options builder and the native ad view under Robolectric. The options test
 * switches the default locale to see the attribution text default follow the language, and
 * tearDown puts back the locale saved when the test instance was built. The view test uses a stub
 * NativeContent that counts trackView and onResume calls while the view is attached, detached,
 * re-attached, hidden and shown.
 */
package com.zenrimex.android.sdk.ads.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.zenrimex.android.sdk.ads.publish.NativeContent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class YumiNativeAdFormatsTest {

    /**
     * Captured when the test instance is built, before any test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void optionsBuilderDefaultsFollowLanguageAndBuildCopies() {
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("广告", new YumiNativeAdOptions.Builder().build().getAdAttributionText());
        Locale.setDefault(Locale.US);
        YumiNativeAdOptions.Builder builder = new YumiNativeAdOptions.Builder();
        YumiNativeAdOptions defaults = builder.build();
        assertEquals("AD", defaults.getAdAttributionText());
        // Besides the text, the defaults are image downloading on, ad choices at top right and an
        // attribution text size of 10.
        assertTrue(defaults.getIsDownloadImage());
        assertEquals(YumiNativeAdOptions.POSITION_TOP_RIGHT, defaults.getAdChoicesPosition());
        assertEquals(10, defaults.getAdAttributionTextSize());

        // The builder is reused after build, so the new values must go into a new options object.
        YumiNativeAdOptions custom = builder.setAdAttributionText("Sponsored").setHideAdAttribution(true).build();
        assertEquals("Sponsored", custom.getAdAttributionText());
        assertTrue(custom.getHideAdAttribution());
        // options already built keep the values they were built with
        assertEquals("AD", defaults.getAdAttributionText());
    }

    /**
     * Counts calls instead of doing real tracking or resuming.
     */
    static class CountingContent extends NativeContent {
        int tracked;
        int resumed;
        @Override public void trackView() { tracked++; }
        @Override public void onResume() { resumed++; }
    }

    @Test
    public void nativeAdViewTracksOnceOnAttachAndResumesWhenVisible() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(act);
        act.setContentView(root);
        YumiNativeAdView view = new YumiNativeAdView(act);
        CountingContent content = new CountingContent();
        view.setNativeAd(content);

        root.addView(view);
        // Running the main looper before asserting allows the tracking call to be posted rather
        // than made at once.
        ShadowLooper.idleMainLooper();
        assertEquals(1, content.tracked);
        root.removeView(view);
        root.addView(view);
        ShadowLooper.idleMainLooper();
        // Still 1 after detach and re-attach: tracking happens once for this content, not once per
        // attach.
        assertEquals(1, content.tracked);

        int resumed = content.resumed;
        view.setVisibility(View.GONE);
        // Hiding the view does not call onResume.
        assertEquals(resumed, content.resumed);
        view.setVisibility(View.VISIBLE);
        // Becoming visible calls onResume once, with no looper idling, so that call is made at
        // once.
        assertEquals(resumed + 1, content.resumed);
    }
}
