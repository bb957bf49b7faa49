/*
 * Cuts a file name out of a URL string.
 */
package com.tapsdk.tapad.internal.utils;

public class FileNameUtils {
    /** The URL's last path segment, without query or fragment. */
    public static String getFileName(String url) {
        String path = url;
        int cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
