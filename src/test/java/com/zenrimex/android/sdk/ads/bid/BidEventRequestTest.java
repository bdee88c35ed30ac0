/*
 * Checks that BidEventRequest.reportExposureUrls sends one request per URL and none for an empty
 * or null list. The test polls the stub's hit count while idling the main looper, then compares
 * the sorted request paths.
 */
package com.zenrimex.android.sdk.ads.bid;

import static org.junit.Assert.assertEquals;

import com.cysarel.stubserver.StubAdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BidEventRequestTest {

    private StubAdServer server;

    @Before
    public void setUp() {
        server = StubAdServer.start();
        // Only /bid/win is served, with an empty body; /bid/lost is left unanswered.
        server.serve("/bid/win", "text/plain", new byte[0]);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void reportExposureUrlsRequestsEachUrl() throws InterruptedException {
        BidEventRequest request = new BidEventRequest(RuntimeEnvironment.getApplication());
        request.reportExposureUrls(Collections.<String>emptyList());
        request.reportExposureUrls(null);
        request.reportExposureUrls(Arrays.asList(server.url("/bid/win?imp=1"), server.url("/bid/win?imp=2"),
                server.url("/bid/lost")));
        for (int i = 0; i < 100 && server.count("/bid/") < 3; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        // one request per URL, sent in parallel; an unanswered URL (404) is requested all the same
        List<String> hits = server.hits("/bid/");
        // Sorted because parallel requests reach the stub in no fixed order.
        Collections.sort(hits);
        assertEquals(Arrays.asList("/bid/lost", "/bid/win?imp=1", "/bid/win?imp=2"), hits);
    }
}
