package com.zenrimex.android.sdk.ads.self.request.cache;

import java.io.File;

/**
 * The folder the self-served ad markup is cached in, inside a given folder; {@link #create}
 * also makes it the one {@link #getCacheDir()} names.
 */
public class DirHelper {

    private static final String FOLDER = "zplayad_cache";
    /** Cached files older than this are removed by {@link #clean()}. */
    private static final long MAX_AGE_MILLIS = 24 * 60 * 60 * 1000L;

    private static String cacheDir;

    private final File dir;

    private DirHelper(File dir) {
        this.dir = dir;
    }

    public static DirHelper create(String path) {
        // Static: the last create call decides what every getCacheDir caller sees.
        cacheDir = path + File.separator + FOLDER;
        return new DirHelper(new File(cacheDir));
    }

    public static String getCacheDir() {
        return cacheDir;
    }

    /** Removes the expired cached files. */
    public void clean() {
        File[] files = dir.listFiles();
        // null when the folder does not exist or cannot be listed.
        if (files == null) {
            return;
        }
        long oldest = System.currentTimeMillis() - MAX_AGE_MILLIS;
        for (File file : files) {
            // Only the folder's direct entries are checked. Files modified exactly at the cutoff
            // are kept.
            if (file.lastModified() < oldest) {
                file.delete();
            }
        }
    }
}
