package f;

import java.io.IOException;

import okhttp3.ResponseBody;

/** Stands in for okhttp3.ResponseBody under its shrunk name. */
public class f0 {
    private final ResponseBody body;

    f0(ResponseBody body) {
        this.body = body;
    }

    /** string */
    public String W() throws IOException {
        return body.string();
    }

    /** bytes */
    public byte[] f() throws IOException {
        return body.bytes();
    }
}
