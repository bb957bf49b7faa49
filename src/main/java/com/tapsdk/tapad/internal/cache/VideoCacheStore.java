/*
 * Reads and writes files in a given folder. getCachedFile answers with a path only for a regular
 * file with content, and saveToCache writes the whole array and returns the path.
 */
package com.tapsdk.tapad.internal.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VideoCacheStore {
    /** The cached file's absolute path where it exists and is not empty, else "". */
    public static String getCachedFile(File dir, String name) {
        File file = new File(dir, name);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : "";
    }

    public static String saveToCache(byte[] data, File dir, String name) throws IOException {
        File file = new File(dir, name);
        // FileOutputStream truncates any file of that name before writing.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file.getAbsolutePath();
    }
}
