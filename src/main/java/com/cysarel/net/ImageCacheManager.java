/*
 * Lazily creates one shared, started request queue and one shared image loader whose bitmaps sit
 * in an in-memory LRU cache keyed by URL. It also builds ad request URLs from a base URL plus
 * encoded device and app parameters. Both singletons use double-checked locking on the class
 * object. The image loader gets its queue through getRequestQueue(null), so getRequestQueue must
 * first be called with a real context; otherwise the queue factory receives null.
 */
package com.cysarel.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.cysarel.constants.ApiUrls;
import com.cysarel.http.RequestQueue;
import com.cysarel.http.toolbox.ImageLoader;
import com.cysarel.http.toolbox.RequestQueueFactory;
import com.cysarel.support.RequestParamsBuilder;

public class ImageCacheManager {

    /**
     * Created and started once; the image loader reuses this same queue for its image requests.
     */
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    /**
     * Byte capacity of the bitmap LRU cache. It stays 5 MB unless an instance is constructed, and
     * it only affects a loader built after that.
     */
    private static int maxCacheSize = 5 * 1024 * 1024;

    /**
     * Constructing an instance rescales the shared cache size to one eighth of the heap limit. For
     * example, a 256 MB limit gives 262144 KB, divided by 8 gives 32768, and times 1024 gives
     * 33554432 bytes.
     */
    public ImageCacheManager() {
        int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Dividing in kilobytes before multiplying back keeps the int result in range for large
        // heaps.
        maxCacheSize = maxMemoryKb / 8 * 1024;
    }

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            synchronized (ImageCacheManager.class) {
                if (requestQueue == null) {
                    requestQueue = RequestQueueFactory.newRequestQueue(context);
                    requestQueue.start();
                }
            }
        }
        return requestQueue;
    }

    /**
     * Returns null when parameter building produced an empty string, so callers must handle a null
     * URL.
     */
    public static String buildRequestUrl(Context context, String appId, String adId, String requestType, String channelId) {
        String params = RequestParamsBuilder.buildParams(context, appId, adId, requestType, channelId);
        return TextUtils.isEmpty(params) ? null : ApiUrls.getBaseUrl() + "?" + params;
    }

    public static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            synchronized (ImageCacheManager.class) {
                if (imageLoader == null) {
                    final RequestQueue queue = getRequestQueue(null);
                    // Entries are weighed in bytes, the same unit as maxCacheSize, so eviction
                    // tracks total bitmap memory rather than the number of entries.
                    final LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(maxCacheSize) {
                        @Override
                        protected int sizeOf(String key, Bitmap bitmap) {
                            return sizeOfBitmap(key, bitmap);
                        }

                        protected int sizeOfBitmap(String key, Bitmap bitmap) {
                            if (null != bitmap) {
                                // A 100x100 ARGB_8888 bitmap has 400 row bytes, giving 400 * 100 =
                                // 40000.
                                return bitmap.getRowBytes() * bitmap.getHeight();
                            } else {
                                // Falls back to the LruCache default weight of 1 per entry.
                                return super.sizeOf(key, bitmap);
                            }
                        }
                    };
                    // The loader reads through getBitmap before fetching and stores decoded
                    // results through putBitmap, so both share the one LRU cache.
                    imageLoader = new ImageLoader(queue, new ImageLoader.BitmapCache() {
                        @Override
                        public Bitmap getBitmap(String url) {
                            return lruCache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            lruCache.put(url, bitmap);
                        }
                    });
                }
            }
        }
        return imageLoader;
    }
}
