/*
 * Static helpers for Android views. They rate how much of a view is on screen, set text, images,
 * backgrounds and video paths behind null checks, and find the content view that holds a given
 * view. Images come through the shared loader from ImageCacheManager and are applied in listener
 * callbacks, so the view may change after the call returns. When a background fetch fails,
 * loadBackgroundImage falls back to a bundled asset bitmap chosen by locale, read through
 * loadBitmapFromAssets.
 */
package com.cysarel.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cysarel.net.ImageCacheManager;
import com.cysarel.http.RequestError;
import com.cysarel.http.toolbox.ImageLoader;

import java.io.IOException;
import java.io.InputStream;

public class ViewUtils {
    /**
     * One shared scratch rect, so getVisibilityState is only safe to call from a single thread,
     * normally the UI thread.
     */
    private static final Rect visibleRect = new Rect();

    /**
     * Returns 4 unless the view is visible, has a parent, is attached (checked only on API 19 and
     * later) and has some on-screen rectangle. It then returns 2 when the visible area covers the
     * whole view, and 3 when it covers at most half; anything between keeps 4. Example: a 100x100
     * view showing 100x40 gives 4000 <= 5000, so 3; showing 100x60 gives 6000, so 4.
     */
    public static int getVisibilityState(View view) {
        int result = 4;
        if (view != null && view.getVisibility() == View.VISIBLE && view.getParent() != null &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || view.isAttachedToWindow()) && view.getGlobalVisibleRect(visibleRect)) {
            // Areas are computed as long so that width times height cannot overflow an int.
            long visibleArea = (long) visibleRect.width() * visibleRect.height();
            long viewArea = (long) view.getHeight() * view.getWidth();
            // The viewArea > 0 test keeps a zero-sized view at 4.
            if (viewArea > 0 && visibleArea >= viewArea) {
                result = 2;
            } else if (viewArea > 0 && visibleArea <= viewArea / 2) {
                result = 3;
            }
        }
        return result;
    }

    public static void setTextOrClear(TextView textView, String text) {
        if (textView != null) {
            // Clearing first means a null text leaves the view empty instead of keeping the old
            // text.
            textView.setText(null);
            if (text != null) {
                textView.setText(text);
            }
        }
    }

    public static View findContentView(Context context, View adView) {
        // The Activity's content view is preferred; the root content of adView is only the
        // fallback, and null comes back only when neither is found.
        View contentView = getActivityContentView(context);
        View rootView = getRootContentView(adView);
        return contentView == null ? rootView : contentView;
    }

    private static View getActivityContentView(Context context) {
        if (!(context instanceof Activity)) {
            return null;
        }
        Window window = ((Activity) context).getWindow();
        View decorView = window.getDecorView();
        // android.R.id.content is the frame that holds the layout set with setContentView.
        return decorView.findViewById(android.R.id.content);
    }

    private static View getRootContentView(View adView) {
        View contentView = null;
        if (adView != null) {
            // A detached view is only logged; the lookup still runs on the topmost ancestor of its
            // own tree.
            if (!ViewCompat.isAttachedToWindow(adView)) {
                Log.d("ViewUtils", "view is not attached to window.");
            }
            View rootView = adView.getRootView();
            if (rootView != null) {
                contentView = rootView.findViewById(android.R.id.content);
                if (contentView == null) {
                    // When that tree has no content frame, the root itself is used.
                    contentView = rootView;
                }
            }
        }
        return contentView;
    }

    public static void loadImage(final ImageView imageView, String url) {
        if (imageView == null) {
            Log.d("ViewUtils", "image view cannot be null");
            return;
        }
        // A null or empty url clears the image and starts no request.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(null);
            return;
        }
        ImageCacheManager.getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageResponse response, boolean immediate) {
                // A response that is not immediate only logs a hint; the bitmap is set either way.
                if (!immediate) {
                    Log.d("ViewUtils", "Image was not loaded immediately into your ad view. You should call preCacheImages " +
                            "as part of your custom event loading process.");
                }
                imageView.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(RequestError error) {
                Log.d("ViewUtils", "onErrorResponse: " + error.getMessage());
                imageView.setImageDrawable(null);
            }
        });
    }

    public static void loadBackgroundImage(final View view, String url) {
        if (view == null) {
            Log.d("ViewUtils", "view cannot be null");
            return;
        }

        // With an empty url nothing happens, and the current background stays.
        if (!TextUtils.isEmpty(url)) {
            ImageCacheManager.getImageLoader().get(url, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageResponse response, boolean immediate) {
                    // setBackground needs API 16, so on older releases the loaded bitmap is
                    // dropped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(), response.getBitmap());
                        view.setBackground(bitmapDrawable);
                    }
                }

                @Override
                public void onErrorResponse(RequestError error) {
                    // On failure a bundled button image is tried, with its file name chosen by
                    // isChineseLocale; if that asset cannot be loaded either, a TextView shows
                    // fallback text instead.
                    Bitmap bitmap = AppInstaller.isChineseLocale() ?
                            ViewUtils.loadBitmapFromAssets(view.getContext(), "native_down_btn.png") :
                            ViewUtils.loadBitmapFromAssets(view.getContext(), "native_down_btn_en.png");

                    if (bitmap != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getResources(), bitmap);
                            view.setBackground(bitmapDrawable);
                        }
                    } else {
                        if (view instanceof TextView) {
                            ((TextView) view).setText("Play Now");
                        }
                    }
                }
            });
        }
    }

    public static void setVideoUrl(VideoView videoView, String url) {
        if (videoView == null) {
            Log.d("ViewUtils", "video view cannot be null");
            return;
        }

        // The view is always hidden, even when a path is set, so showing it and starting playback
        // are left to the caller.
        videoView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(url)) {
            videoView.setVideoPath(url);
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Returns null when the file is absent or cannot be decoded.
     */
    public static Bitmap loadBitmapFromAssets(Context context, String fileName) {
        // context must not be null, since getAssets is called without a check.
        AssetManager am = context.getAssets();
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = am.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            //assets文件夹没有该文件
        }
        return bitmap;
    }
}
