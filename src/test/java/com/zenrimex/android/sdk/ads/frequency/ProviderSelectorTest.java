/*
 * Checks OrderedProviderSelector and HeaderBidPrioritySelector against the same rules.
 * nextProvider hands out providers in list order and returns null once the list is used up, and it
 * keeps returning null after that. A provider that is the same instance as the one just returned
 * is skipped. With the remove flag on, header-bid providers are left out of both the walk and
 * getHeaderBidProviders. Only the ordered selector is reset, and reset also clears the
 * last-provider memory.
 */
package com.zenrimex.android.sdk.ads.frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProviderSelectorTest {

    private final YumiProviderBean a = new YumiProviderBean("A", "a", 0, 0);
    private final YumiProviderBean b = new YumiProviderBean("B", "b", 0, 0);
    /**
     * Only this bean has non-zero last arguments, and it is the only one getHeaderBidProviders
     * reports.
     */
    private final YumiProviderBean bid = new YumiProviderBean("Bid", "h", 3, 1);

    @Test
    public void selectorsWalkProvidersInOrderThenEnsureMode() {
        List<YumiProviderBean> list = Arrays.asList(a, bid, b);
        // A false second argument keeps header-bid providers; for the priority selector the third
        // argument plays that part, as the removal case below shows.
        OrderedProviderSelector ordered = new OrderedProviderSelector(list, false);
        HeaderBidPrioritySelector priority = new HeaderBidPrioritySelector(list, false, false);
        // For this list both selectors hand out every provider in plain list order, the header-bid
        // one included.
        for (YumiProviderBean expected : list) {
            assertSame(expected, ordered.nextProvider());
            assertSame(expected, priority.nextProvider());
        }
        assertNull(ordered.nextProvider());
        assertNull(priority.nextProvider());
        // Compared with a Set, so getHeaderBidProviders returns a set holding only bid.
        assertEquals(Collections.singleton(bid), ordered.getHeaderBidProviders());
        assertEquals(Collections.singleton(bid), priority.getHeaderBidProviders());
    }

    @Test
    public void lastProviderIsSkippedAndHeaderBidRemovalSkipsOnlyHeaderBids() {
        // the provider just returned is not returned again right after
        OrderedProviderSelector ordered = new OrderedProviderSelector(Arrays.asList(a, a, b), false);
        assertSame(a, ordered.nextProvider());
        assertSame(b, ordered.nextProvider());
        assertNull(ordered.nextProvider());
        // The priority selector skips the repeat too, here with its second argument set to true.
        HeaderBidPrioritySelector priority = new HeaderBidPrioritySelector(Arrays.asList(a, a, b), true, false);
        assertSame(a, priority.nextProvider());
        assertSame(b, priority.nextProvider());

        // removeYumiHeaderBid: only the header-bid providers are left out
        List<YumiProviderBean> list = Arrays.asList(a, bid, b);
        // The removal flag is the ordered selector's second argument and the priority selector's
        // third.
        OrderedProviderSelector cutOrdered = new OrderedProviderSelector(list, true);
        HeaderBidPrioritySelector cutPriority = new HeaderBidPrioritySelector(list, false, true);
        assertSame(a, cutOrdered.nextProvider());
        assertSame(b, cutOrdered.nextProvider());
        assertNull(cutOrdered.nextProvider());
        assertSame(a, cutPriority.nextProvider());
        assertSame(b, cutPriority.nextProvider());
        assertNull(cutPriority.nextProvider());
        // Removed header-bid providers are missing from the header-bid set as well.
        assertTrue(cutOrdered.getHeaderBidProviders().isEmpty());
        assertTrue(cutPriority.getHeaderBidProviders().isEmpty());
    }

    @Test
    public void ensureModeHoldsUntilResetWhichForgetsTheLastProvider() {
        OrderedProviderSelector ordered = new OrderedProviderSelector(Arrays.asList(a), false);
        HeaderBidPrioritySelector priority = new HeaderBidPrioritySelector(Arrays.asList(a), false, false);
        assertSame(a, ordered.nextProvider());
        assertSame(a, priority.nextProvider());
        assertNull(ordered.nextProvider());
        assertNull(priority.nextProvider());
        // ensure mode keeps answering null (the header-bid selector has no reset)
        assertNull(ordered.nextProvider());
        assertNull(priority.nextProvider());

        // reset restarts the walk and forgets the last provider, so the same one is served again
        ordered.reset();
        assertSame(a, ordered.nextProvider());
        // After a is served again the walk is over, so the next call is null.
        assertNull(ordered.nextProvider());
    }
}
