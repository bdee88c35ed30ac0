package com.cysarel.net.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cysarel.core.AdMaterial;
import com.cysarel.http.NetworkResponse;
import com.cysarel.http.RequestError;
import com.cysarel.http.Response;
import com.cysarel.http.toolbox.BaseRequest;
import com.cysarel.http.toolbox.HttpHeaderParser;
import com.cysarel.http.toolbox.ImageLoader;
import com.cysarel.json.JsonObjectMapper;
import com.cysarel.net.ImageCacheManager;
import com.cysarel.support.CacheDirProvider;
import com.cysarel.support.HashUtil;
import com.cysarel.support.Logger;
import com.cysarel.view.crypto.XxteaCipher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;

public class NativeVideoRequest extends BaseRequest<AdMaterial> {

    /**
     * Bound to the main looper, so image loader calls are issued from the main thread.
     */
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeVideoRequest(String url, Response.ResponseListener<AdMaterial> listener, Response.ResponseErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    protected Response<AdMaterial> parseNetworkResponse(NetworkResponse response) {
        String content = XxteaCipher.decryptToString(response.data, "");
        JsonObjectMapper objectMapper = new JsonObjectMapper();
        try {
            AdMaterial adMaterial = objectMapper.fromJson(AdMaterial.class, content);

            // Fire-and-forget loads; empty URLs are skipped, and the results only fill the LRU
            // cache.
            preloadImage(adMaterial.getImage());
            preloadImage(adMaterial.getIcon());
            preloadImage(adMaterial.getPlayableButton());
            
            String rawVideoUrl = adMaterial.getVideo();
            if (!TextUtils.isEmpty(rawVideoUrl)) {
                // Blocks parsing until the whole video is downloaded or found cached; null means
                // the remote URL is kept.
                String localVideoUrl = downloadVideo(rawVideoUrl);
                if (localVideoUrl != null) {
                    adMaterial.setVideo(localVideoUrl);
                    adMaterial.replaceLandingCode(rawVideoUrl, "file://" + localVideoUrl);
                }
            }

            return Response.success(adMaterial, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new RequestError(e));
        }
    }

    private void preloadImage(final String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        // Relies on ImageCacheManager's request queue having been created earlier with a context.
        final ImageLoader imageLoader = ImageCacheManager.getImageLoader();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                imageLoader.get(imageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageResponse imageResp, boolean immediate) {
                    }

                    @Override
                    public void onErrorResponse(RequestError error) {
                    }
                });
            }
        });
    }

    /**
     * Returns the local file path, or null when there is no cache directory or the download fails.
     * A file that already exists under the computed name is reused without any size check.
     */
    private String downloadVideo(String url) {
        String path = null;
        final String tag = "NativeAdBeanRequest";
        String cacheDir = CacheDirProvider.get("").getDir();
        if (TextUtils.isEmpty(cacheDir)) {
            Logger.log(tag, "cache native video failed for cannot found cache dir");
            return path;
        }

        try {
            String cacheFileName = HashUtil.hash(url);
            // Keeps the first five characters of the URL hash, together with the last path segment
            // of the URL.
            String hashPrefix = cacheFileName.substring(0, 5);
            int index = url.lastIndexOf("/") + 1;
            String rawName = url.substring(index);
            cacheFileName = String.format("", hashPrefix, rawName);
            File videoFile = new File(cacheDir, cacheFileName);
            // An existing file counts as complete, which is why a failed write below deletes its
            // partial file.
            if (videoFile.exists()) {
                Logger.log(tag, "native ad already cached, reuse it.");
            } else {
                URL videoUrl = new URL(url);
                URLConnection connection = videoUrl.openConnection();
                int fileLength = connection.getContentLength();

                DataInputStream in = new DataInputStream(
                        connection.getInputStream()
                );
                byte[] buffer;
                try {
                    // The whole body is held in memory before writing. With a known length,
                    // readFully throws EOFException if the stream ends early, so no file is
                    // created.
                    if (fileLength >= 0) {
                        buffer = new byte[fileLength];
                        in.readFully(buffer);
                    } else {
                        // Without a content length the body is read up to its end.
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] chunk = new byte[8192];
                        for (int n; (n = in.read(chunk)) != -1; ) {
                            bytes.write(chunk, 0, n);
                        }
                        buffer = bytes.toByteArray();
                    }
                } finally {
                    in.close();
                }

                FileOutputStream fos = new FileOutputStream(videoFile);
                DataOutputStream dos = new DataOutputStream(fos);
                try {
                    dos.write(buffer);
                    dos.flush();
                } catch (IOException e) {
                    // a partial file would be reused as cached
                    videoFile.delete();
                    throw e;
                } finally {
                    // Closing the data stream also closes the underlying file stream.
                    dos.close();
                }
            }

            path = videoFile.getPath();
        } catch (MalformedURLException e) {
            Logger.logError(tag, "download native video failed: ", e);
        } catch (IOException e) {
            Logger.logError(tag, "download native video failed: ", e);
        }

        return path;
    }

}
