package b.f.c;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Stands in for androidx.core's FileProvider under its shrunk name: builds the content:// Uri of a
 * file under the given authority itself.
 */
public class c_2 {
    /** getUriForFile */
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Unlike FileProvider, no configured root is checked or mapped; the absolute path is used.
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}
