/*
 * Checks AdResponseParser.parse on JSON responses. The top-level key, appId and extras go into
 * AdInfo, and only the first bid of the first seat becomes the AdContent, so later bids and seats
 * are ignored. A response with no bid, or with a field of the wrong type, gives null instead of
 * throwing.
 */
package com.zenrimex.android.sdk.ads.self.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenrimex.android.sdk.ads.self.entity.AdContent;
import com.zenrimex.android.sdk.ads.self.entity.AdInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdResponseParserTest {

    @Test
    public void parsesTheFirstBidOfTheFirstSeat() throws Exception {
        // Two seats, the first holding two bids, so unit-2 and unit-3 must both be dropped.
        AdInfo info = AdResponseParser.parse(new JSONObject("{\"code\":\"0\",\"key\":\"req-1\",\"appId\":\"app-9\","
                + "\"extras\":{\"adType\":\"3\"},\"seatbid\":[{\"bid\":["
                + "{\"adUnitId\":\"unit-1\",\"creativeId\":\"cr-5\",\"clickAction\":5,\"type\":\"15\",\"insetAd\":true,"
                + "\"html\":\"<div>ad</div>\",\"subResources\":\"<div>landing</div>\",\"renderType\":8,\"adWidth\":320,"
                + "\"adHeight\":480,\"closeConfig\":{\"displayMode\":1,\"closeMode\":0},\"showUrl\":\"http://127.0.0.1/s\"},"
                + "{\"adUnitId\":\"unit-2\"}]},{\"bid\":[{\"adUnitId\":\"unit-3\"}]}]}"));
        assertEquals("req-1", info.getKey());
        assertEquals("app-9", info.getAppId());
        // The extras object is kept as its compact JSON text, not split into fields.
        assertEquals("{\"adType\":\"3\"}", info.getExtras());
        AdContent ad = info.getAdContent();
        assertEquals("unit-1", ad.getAdUnitId());
        assertEquals("cr-5", ad.getCreativeId());
        assertEquals(5, ad.getClickAction());
        // type stays a string while clickAction is read as an int.
        assertEquals("15", ad.getType());
        assertTrue(ad.isInsetAd());
        // A missing playableAd reads as false.
        assertFalse(ad.isPlayableAd());
        assertEquals("<div>ad</div>", ad.getHtml());
        assertEquals("<div>landing</div>", ad.getSubResources());
        assertEquals(8, ad.getRenderType());
        assertEquals(320, ad.getAdWidth());
        assertEquals(480, ad.getAdHeight());
        assertEquals(1, ad.getCloseConfig().getDisplayMode());
        assertEquals(0, ad.getCloseConfig().getCloseMode());
        assertEquals("http://127.0.0.1/s", ad.getShowUrl());
        // A missing clickUrl reads as null, not as an empty string.
        assertNull(ad.getClickUrl());
    }

    @Test
    public void noBidOrAnUnreadableValueGivesNull() throws Exception {
        assertNull(AdResponseParser.parse(new JSONObject("{\"code\":\"0\"}")));
        assertNull(AdResponseParser.parse(new JSONObject("{\"code\":\"0\",\"seatbid\":[]}")));
        assertNull(AdResponseParser.parse(new JSONObject("{\"code\":\"0\",\"seatbid\":[{\"bid\":[]}]}")));
        // A non-numeric adWidth makes the whole parse null rather than a partly filled ad.
        assertNull(AdResponseParser.parse(new JSONObject("{\"seatbid\":[{\"bid\":[{\"adWidth\":\"wide\"}]}]}")));
        // no close config: none (InterstitialAD keeps its default close mode)
        assertNull(AdResponseParser.parse(new JSONObject("{\"seatbid\":[{\"bid\":[{}]}]}")).getAdContent().getCloseConfig());
    }
}
