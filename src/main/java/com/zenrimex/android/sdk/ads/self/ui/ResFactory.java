/*
 * Opens a PNG from the app's assets and decodes it into a Drawable, closing the stream whether or
 * not decoding succeeds.
 */
package com.zenrimex.android.sdk.ads.self.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images shipped in the library's assets.
 */
public class ResFactory {

    /** assets/&lt;name&gt;.png, or null when it cannot be read. */
    public static Drawable getDrawableByAssets(String name, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name + ".png");
            // createFromStream can itself return null for data it cannot decode, so callers must
            // expect null here too.
            return Drawable.createFromStream(in, name);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
