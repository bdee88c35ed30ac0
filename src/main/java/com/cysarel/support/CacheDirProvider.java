package com.cysarel.support;

import android.content.Context;

import java.io.File;

/**
 * The SDK's cache folder (inside the app's cache dir) and named folders in it.
 */
public class CacheDirProvider {
    private static CacheDirProvider instance;

    private final String dir;

    private CacheDirProvider(String dir) {
        this.dir = dir;
    }

    /**
     * The first call needs a context; later calls may pass null.
     */
    public static synchronized CacheDirProvider getInstance(Context context) {
        // A call with a null context before any real call leaves instance null, so the next call
        // that has a context creates it.
        if (instance == null && context != null) {
            File root = new File(context.getApplicationContext().getCacheDir(), "cysarel");
            // mkdirs returns false when the folder already exists, which is fine here.
            root.mkdirs();
            instance = new CacheDirProvider(root.getPath());
        }
        return instance;
    }

    public String getCacheDir() {
        return dir;
    }

    /**
     * The folder of that name inside the cache dir ("" is the cache dir); its dir is null before
     * the first {@link #getInstance(Context)} with a context.
     */
    public static CacheDirProvider get(String name) {
        CacheDirProvider root = getInstance(null);
        if (root == null) {
            // Before initialisation this returns a provider whose dir is null, not null itself.
            return new CacheDirProvider(null);
        }
        File folder = new File(root.dir, name);
        folder.mkdirs();
        return new CacheDirProvider(folder.getPath());
    }

    public String getDir() {
        return dir;
    }

    public static String getLogFilePath() {
        // get("") resolves to the cache dir itself, so the log file sits directly in it.
        return get("").getDir() + File.separator + "tracking.log";
    }
}
