package com.tapsdk.tapad.internal.utils;

import com.tapsdk.tapad.SdkContext;

import java.io.File;

public class CacheDirUtils {
    /** A folder under the cache dir named for the file's extension, made when missing. */
    public static File getCacheDir(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // "clip.mp4" goes to <cache>/mp4, and a name with no dot goes to <cache>/other. Only the
        // text after the last dot counts.
        File dir = new File(SdkContext.context.getCacheDir(), dot >= 0 ? fileName.substring(dot + 1) : "other");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
