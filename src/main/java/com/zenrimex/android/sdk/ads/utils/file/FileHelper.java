/*
 * Finds the app cache directory and deletes files or whole folder trees.
 */
package com.zenrimex.android.sdk.ads.utils.file;

import android.content.Context;

import java.io.File;

public final class FileHelper {

    private FileHelper() {
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** Deletes the file, or the folder with all it holds. */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable folder, so those go straight to
        // delete. A folder's children are deleted first because a folder must be empty to be
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
