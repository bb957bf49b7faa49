package f;

import okhttp3.MediaType;

/** Stands in for okhttp3.MediaType under its shrunk name. */
public class x {
    final MediaType mediaType;

    private x(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    /** parse */
    public static x d(String contentType) {
        // Returns an x even for unparsable text, where OkHttp's MediaType.parse gives null.
        return new x(MediaType.parse(contentType));
    }
}
