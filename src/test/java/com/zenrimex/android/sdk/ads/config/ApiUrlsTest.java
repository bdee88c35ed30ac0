/*
 * Checks that ApiUrls picks its hosts from YumiDebug's debug mode, that a custom report base URL
 * replaces the report URL in both modes, and how SdkInfo's static switches answer feature queries.
 * tearDown restores every static value the tests change, so later tests see the defaults.
 */
package com.zenrimex.android.sdk.ads.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenrimex.android.sdk.ads.publish.YumiDebug;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiUrlsTest {

    @After
    public void tearDown() {
        YumiDebug.setDebugMode(false);
        ApiUrls.setReportBaseUrl("");
        SdkInfo.videoEnabled = false;
        SdkInfo.bannerEnabled = false;
    }

    @Test
    public void urlsFollowDebugModeAndCustomReportUrl() {
        YumiDebug.setDebugMode(false);
        assertEquals("https://tell.mediation.example/template", ApiUrls.getTemplateUrl());
        assertEquals("https://tell.mediation.example/config/bid-sdk", ApiUrls.getBidConfigUrl());
        assertEquals("https://tracker1.mediation.example/api/2.0/mediation/report.php", ApiUrls.getReportUrl());
        YumiDebug.setDebugMode(true);
        assertEquals("https://config-tell.mediation.example/template", ApiUrls.getTemplateUrl());
        assertEquals("https://config-tell.mediation.example/config/bid-sdk", ApiUrls.getBidConfigUrl());
        assertEquals("https://config-tell.mediation.example/api/2.0/mediation/report.php", ApiUrls.getReportUrl());

        // Once set, the custom report URL is returned whether debug mode is on or off.
        ApiUrls.setReportBaseUrl("http://127.0.0.1:9/report");
        assertEquals("http://127.0.0.1:9/report", ApiUrls.getReportUrl());
        YumiDebug.setDebugMode(false);
        assertEquals("http://127.0.0.1:9/report", ApiUrls.getReportUrl());
    }

    @Test
    public void sdkInfoAnswersBySwitches() {
        assertEquals("android3.6.3", SdkInfo.getPlatformVersion());
        // With both switches on, types 1 and 5 report enabled, while 4 stays off.
        SdkInfo.videoEnabled = true;
        SdkInfo.bannerEnabled = true;
        assertTrue(SdkInfo.isFeatureEnabled(1));
        assertTrue(SdkInfo.isFeatureEnabled(5));
        assertFalse(SdkInfo.isFeatureEnabled(4));
        // types without a switch are off
        assertFalse(SdkInfo.isFeatureEnabled(2));
    }
}
