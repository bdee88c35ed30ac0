/*
 * Hands out ad providers one at a time in list order, skipping any provider equal to the one just
 * returned, and records which providers are header-bid ones. nextProvider drives a two-state
 * machine: in order mode it advances a shared index through findNextProvider. Once the list is
 * exhausted or empty it switches to ensure mode, after which every call returns null.
 * removeProvider and hasProviders act on the same filtered list.
 */
package com.zenrimex.android.sdk.ads.frequency;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.utils.collection.CollectionUtils;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class HeaderBidPrioritySelector {

	private final static int STATE_ORDER = 292;
	private final static int STATE_ENSURE = 293;

	/**
	 * Only enterEnsureMode changes this, and nothing in this class sets it back to order mode.
	 */
	private int state = STATE_ORDER;
	private ArrayList<YumiProviderBean> providers;
	private Set<YumiProviderBean> headerBidProviders = new HashSet<>();
	/**
	 * Position of the next list entry to try; it only grows.
	 */
	private int index = 0;
	private YumiProviderBean lastProvider = null;

	public HeaderBidPrioritySelector(List<YumiProviderBean> providerList, boolean isYumiAffinity,
			boolean removeYumiHeaderBid) {
		headerBidProviders.clear();
		// Iterating an array copy means the loop walks a snapshot of the caller's list.
		YumiProviderBean[] arrayProviders = new YumiProviderBean[providerList.size()];
		providerList.toArray(arrayProviders);
		providers = new ArrayList<>();
		for (YumiProviderBean provider : arrayProviders) {
			// When removeYumiHeaderBid is set, every header-bid provider is left out.
			if (removeYumiHeaderBid && provider.getIsHeaderBid() == 1) {
				continue;
			}
			providers.add(provider);
			// Header-bid providers stay in the ordered list too; the set only records which ones
			// they are.
			if (provider.getIsHeaderBid() == 1) {
				headerBidProviders.add(provider);
			}
		}
	}

	/**
	 * Next time provider
	 */
	public final YumiProviderBean nextProvider() {
		YumiProviderBean provider;
		switch (state) {

		case STATE_ORDER:
			// The first null comes from here, when the list runs out and the state flips to ensure
			// mode.
			provider = findNextProvider();
			if (provider != null) {
				// On null, lastProvider keeps the last provider actually handed out.
				lastProvider = provider;
				ZplayDebug.v("Frequency", "return by ORDER:" + provider.getProviderName(), true);
			} else {
				ZplayDebug.v("Frequency", "return by ORDER", true);
			}
			break;
		case STATE_ENSURE:
			ZplayDebug.v("Frequency", "return by ensure", true);
			provider = null;
			break;
		default:
			provider = lastProvider;
			break;
		}
		return provider;
	}

	/**
	 * Find the next provider in order, skipping the last one.<br>
	 * <p/>
	 * Returns null and switches to ensure mode when no provider is left.
	 * 
	 * @return the provider
	 */
	private YumiProviderBean findNextProvider() {
		YumiProviderBean provider = null;
		if (CollectionUtils.isNotEmpty(providers)) {
			if (index >= providers.size()) {
				provider = enterEnsureMode();
			} else {
				provider = providers.get(index);
				index++;
				// Example: with list [A, A, B] and nothing returned yet, the first call gives A.
				// The next call reads the second A, skips it as equal to lastProvider, and
				// recurses to return B.
				if (provider.equals(lastProvider)) {
					provider = findNextProvider();
				}
			}
		} else {
			provider = enterEnsureMode();
		}
		return provider;
	}

	private YumiProviderBean enterEnsureMode() {
		state = STATE_ENSURE;
		return null;
	}

	/**
	 * Remove the provider.
	 * 
	 * @param provider the provider to remove
	 */
	public final void removeProvider(YumiProviderBean provider) {
		if (!CollectionUtils.isEmpty(providers)) {
			providers.remove(provider);
		}
	}

	public final Set<YumiProviderBean> getHeaderBidProviders() {
		return headerBidProviders;
	}

	/**
	 * True when no providers are left.
	 */
	public final boolean hasProviders() {
		return CollectionUtils.isEmpty(providers);
	}
}
