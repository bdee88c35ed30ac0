/*
 * Sends one HTTP request per exposure URL through HttpRequest, and each response is passed to
 * HttpRequest.handleResponse. An empty list only writes a log line.
 */
package com.zenrimex.android.sdk.ads.bid;

import android.content.Context;

import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.collection.CollectionUtils;
import com.zenrimex.android.sdk.ads.utils.network.HttpRequest;
import com.zenrimex.android.sdk.ads.utils.network.AdRequestCallback;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BidEventRequest {
    private Context context;

    public BidEventRequest(Context context) {
        this.context = context;
    }

    public final void reportExposureUrls(List<String> urls) {
        if (CollectionUtils.isNotEmpty(urls)) {
            Iterator<String> iterator = urls.iterator();
            while(iterator.hasNext()) {
                String url = iterator.next();
                    ZplayDebug.i("BidEventRequest", "[report_url]=" + url, true);
                    // Each URL gets its own request, built from this instance's context with a
                    // null third argument, and is executed inside the loop. A URL listed twice is
                    // requested twice.
                    HttpRequest.create(this.context, url, null, new AdRequestCallback() {
                        @Override
                        public void onResponse(Map<String, Object> response) {
                            HttpRequest.handleResponse(response);
                        }
                    }).execute();

            }
        } else {
            ZplayDebug.i("BidEventRequest", "exposure id is null , the bidding trd resoponse maybe error", true);
        }

    }

}
