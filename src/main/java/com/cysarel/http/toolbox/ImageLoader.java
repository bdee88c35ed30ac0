/*
 * Serves bitmaps by URL, answering straight from the BitmapCache on a hit and otherwise queueing
 * an ImageRequest. The request decodes the body on the queue's worker thread. On success, a
 * wrapping listener stores the bitmap in the cache before telling the ImageListener with immediate
 * false. A network or decode failure goes straight to the ImageListener, since it is also the
 * request's error listener.
 */
package com.cysarel.http.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysarel.http.NetworkResponse;
import com.cysarel.http.RequestError;
import com.cysarel.http.RequestQueue;
import com.cysarel.http.Response;

import java.io.IOException;

/**
 * Loads images through the RequestQueue. A bitmap already in the BitmapCache is answered at once
 * (immediate = true); otherwise it is fetched, decoded on the worker, cached and answered on the
 * main looper (immediate = false).
 */
public class ImageLoader {

    public interface BitmapCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    public interface ImageListener extends Response.ResponseErrorListener {
        void onResponse(ImageResponse response, boolean immediate);
    }

    public static class ImageResponse {
        private final Bitmap bitmap;

        ImageResponse(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final RequestQueue queue;
    private final BitmapCache cache;

    public ImageLoader(RequestQueue queue, BitmapCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    public void get(final String url, final ImageListener listener) {
        // A hit calls the listener on the caller's thread before get returns, with no request made
        // and no error path.
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            listener.onResponse(new ImageResponse(cached), true);
            return;
        }
        // Nothing tracks URLs already being fetched, so two gets for the same uncached URL before
        // either completes each queue their own request.
        queue.add(new ImageRequest(url, new Response.ResponseListener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                cache.putBitmap(url, bitmap);
                listener.onResponse(new ImageResponse(bitmap), false);
            }
        }, listener));
    }

    private static class ImageRequest extends BaseRequest<Bitmap> {

        ImageRequest(String url, Response.ResponseListener<Bitmap> listener, Response.ResponseErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            // decodeByteArray returns null for bytes it cannot decode, and that becomes a
            // RequestError wrapping an IOException that names the URL.
            Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
            if (bitmap == null) {
                return Response.error(new RequestError(new IOException("cannot decode image " + getUrl())));
            }
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
