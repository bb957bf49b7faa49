package f;

import okhttp3.RequestBody;

/** Stands in for okhttp3.RequestBody under its shrunk name. */
public class d0 {
    final RequestBody body;

    private d0(RequestBody body) {
        this.body = body;
    }

    /** create from text */
    public static d0 d(x contentType, String content) {
        // A null contentType throws here, unlike OkHttp, which accepts a null media type.
        return new d0(RequestBody.create(contentType.mediaType, content));
    }

    /** create from bytes */
    public static d0 f(x contentType, byte[] content) {
        return new d0(RequestBody.create(contentType.mediaType, content));
    }
}
