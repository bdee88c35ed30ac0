package com.zenrimex.android.sdk.ads.frequency;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.utils.collection.CollectionUtils;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class OrderedProviderSelector {

	private final static int STATE_ORDER = 293;
	private final static int STATE_ENSURE = 294;

	private int state = STATE_ORDER;
	private ArrayList<YumiProviderBean> providers;
	private Set<YumiProviderBean> headerBidProviders = new HashSet<>();
	private int index = 0;
	private YumiProviderBean lastProvider = null;

	public OrderedProviderSelector(List<YumiProviderBean> providerList, boolean removeYumiHeaderBid) {
		headerBidProviders.clear();
		// The providers are copied into a new list, so the caller's list is never changed by
		// removeProvider.
		YumiProviderBean[] arrayProviders = new YumiProviderBean[providerList.size()];
		providerList.toArray(arrayProviders);
		providers = new ArrayList<>();
		// When removeYumiHeaderBid is set, every header-bid provider is left out.
		for (YumiProviderBean provider : arrayProviders) {
			if (removeYumiHeaderBid && provider.getIsHeaderBid() == 1) {
				continue;
			}
			providers.add(provider);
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
		// Order mode walks the list; ensure mode returns null until reset is called.
		switch (state) {
		case STATE_ORDER:
			provider = findNextProvider();
			if (provider != null) {
				lastProvider = provider;
				ZplayDebug.v("Frequency", "return by ORDER:" + provider.getProviderName(), true);
			} else {
				ZplayDebug.v("Frequency", "return by ORDER is null", true);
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
			// Past the end, the selector enters ensure mode and keeps returning null until reset.
			if (index >= providers.size()) {
				provider = enterEnsureMode();
			} else {
				provider = providers.get(index);
				index++;
				// A provider equal to lastProvider is skipped by recursing; index has already
				// moved, so the recursion stops at the end of the list.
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
	 * Reset the all params.
	 */
	public final void reset() {
		index = 0;
		state = STATE_ORDER;
		lastProvider = null;
	}

	/**
	 * Remove the provider.
	 * 
	 * @param provider the provider to remove
	 */
	public final void removeProvider(YumiProviderBean provider) {
		if (CollectionUtils.isNotEmpty(providers)) {
			// Removal shifts later entries down while index is kept, so a walk in progress skips
			// the entry that moves into the current index position.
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
		// Note the inverted sense: this returns true when the list is empty or null.
		return !CollectionUtils.isNotEmpty(providers);
	}
}
