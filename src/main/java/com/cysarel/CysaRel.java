/*
 * Keeps one process-wide instance that turns ad requests into entries in AdCache and presents
 * them. requestAd fetches a payload through the request queue, while requestCysaRel builds one
 * from a JSON config; both end in addReady and then onLoadFinished. presentPlayableAD finds a
 * cached entry, registers its listener with AdEventReporter and starts PlayableADActivity with the
 * entry id. When the ad closes, AdEventReporter calls onAdClosed, which reruns the unit's last
 * request if autoload is on. getInstance returns null until init has run.
 */
package com.cysarel;

import android.content.Context;
import android.text.TextUtils;

import com.cysarel.constants.StatusCode;
import com.cysarel.core.AdBean;
import com.cysarel.core.AdCache;
import com.cysarel.core.AdConfigParser;
import com.cysarel.core.AdEntry;
import com.cysarel.http.RequestError;
import com.cysarel.http.Response;
import com.cysarel.net.ImageCacheManager;
import com.cysarel.net.request.AdRequest;
import com.cysarel.presenter.PlayableADActivity;
import com.cysarel.support.CacheDirProvider;
import com.cysarel.support.HashUtil;
import com.cysarel.support.Logger;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK core: requests ads, keeps them in {@link AdCache} and presents them.
 */
public class CysaRel {
    private static final String TAG = "CysaRel";
    private static CysaRel instance;

    private final Context context;
    private String appId;
    private String channelId;
    private boolean autoloadEnabled;
    /**
     * The last request of each ad unit, run again after an ad of that unit closes (autoload).
     */
    private final Map<String, Runnable> lastRequests = new HashMap<>();

    private CysaRel(Context context) {
        // Only the application context is held, so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
        CacheDirProvider.getInstance(this.context);
    }

    /**
     * The first call creates the instance and fixes its context; later calls reuse it and change
     * appId only when the new one is non-empty.
     */
    public static synchronized CysaRel init(Context context, String appId) {
        if (instance == null) {
            instance = new CysaRel(context);
        }
        if (!TextUtils.isEmpty(appId)) {
            instance.appId = appId;
        }
        return instance;
    }

    public static CysaRel getInstance() {
        return instance;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setAutoloadEnabled(boolean enabled) {
        this.autoloadEnabled = enabled;
    }

    public boolean canPresentAd(String adUnitOrId) {
        return AdCache.getInstance().findPreferredEntry(adUnitOrId) != null;
    }

    public void requestAd(final String adUnit, final PlayPreloadingListener listener, final String requestType,
                          final AdEntry.AdType2 type) {
        // The request is recorded before the URL is built, so even one that fails on its
        // parameters is remembered for autoload. The runnable calls requestAd again, which records
        // a fresh copy of itself.
        synchronized (lastRequests) {
            lastRequests.put(adUnit, new Runnable() {
                @Override
                public void run() {
                    requestAd(adUnit, listener, requestType, type);
                }
            });
        }
        String url = ImageCacheManager.buildRequestUrl(context, appId, adUnit, requestType, channelId);
        // A null URL is reported as REQUEST_PARAMS_ERROR without any network call.
        if (url == null) {
            listener.onLoadFailed(StatusCode.REQUEST_PARAMS_ERROR.code, StatusCode.REQUEST_PARAMS_ERROR.toString());
            return;
        }
        AdRequest request = new AdRequest(url, new Response.ResponseListener<AdBean>() {
            @Override
            public void onResponse(AdBean payload) {
                // The entry id is derived from the unit with AdEntry.addUid; onAdClosed maps it
                // back with stripUid to find this unit's last request.
                AdEntry entry = new AdEntry(AdEntry.addUid(adUnit), type);
                payload.setInterstitial(type == AdEntry.AdType2.INTERSTITIAL);
                entry.setPayload(payload);
                addReady(entry);
                listener.onLoadFinished();
            }
        }, new Response.ResponseErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                listener.onLoadFailed(error.statusCode.code, error.statusCode.toString());
            }
        });
        ImageCacheManager.getRequestQueue(context).add(request);
    }

    /**
     * Turns a "preview" or "yumi_self" config into a ready ad, keyed by the listener's hash as
     * PlayableAdProxy keys its placement.
     */
    public void requestCysaRel(JSONObject json, PlayPreloadingListener listener) {
        AdBean payload = new AdConfigParser(json).parseConfig();
        if (payload == null) {
            listener.onLoadFailed(StatusCode.REQUEST_PARAMS_ERROR.code, StatusCode.REQUEST_PARAMS_ERROR.toString());
            return;
        }
        // The id comes from the listener's hash code, so two configs loaded with the same listener
        // get the same id.
        AdEntry entry = new AdEntry(HashUtil.hash(String.valueOf(listener.hashCode())), AdEntry.AdType2.INTERSTITIAL);
        payload.setInterstitial(true);
        entry.setPayload(payload);
        // Inline web data is written to the entry's cache file, and the payload is pointed at that
        // path. A failed write reports UNKNOWN and adds nothing to the cache.
        if (!TextUtils.isEmpty(payload.getWebData())) {
            String path = entry.getCachePath();
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(payload.getWebData().getBytes("UTF-8"));
            } catch (IOException e) {
                Logger.logError(TAG, "cache web data failed", e);
                listener.onLoadFailed(StatusCode.UNKNOWN.code, StatusCode.UNKNOWN.toString());
                return;
            }
            payload.setVideoPagePath(path);
        }
        addReady(entry);
        listener.onLoadFinished();
    }

    private void addReady(AdEntry entry) {
        // The entry is in the cache before it gets status 17, the same status EventTracker sets
        // for a playable payload.
        AdCache.getInstance().add(entry);
        entry.setStatus(17);
    }

    public void presentPlayableAD(String adUnitOrId, PlayLoadingListener listener) {
        AdEntry entry = AdCache.getInstance().findPreferredEntry(adUnitOrId);
        // With no entry, the listener, if any, gets UNKNOWN and nothing is launched.
        if (entry == null) {
            if (listener != null) {
                listener.onAdsError(StatusCode.UNKNOWN.code, StatusCode.UNKNOWN.toString());
            }
            return;
        }
        // The listener is registered before launch, so the first events the activity reports find
        // it.
        AdEventReporter.getInstance().register(entry.getId(), listener);
        PlayableADActivity.launch(context, entry.getId());
    }

    /**
     * Called when an ad closed: with autoload on, the unit's last request runs again.
     */
    void onAdClosed(String id) {
        Runnable request;
        synchronized (lastRequests) {
            request = lastRequests.get(AdEntry.stripUid(id));
        }
        // Nothing runs when autoload is off or when no requestAd was recorded for the unit;
        // requestCysaRel adds nothing to lastRequests.
        if (autoloadEnabled && request != null) {
            request.run();
        }
    }
}
