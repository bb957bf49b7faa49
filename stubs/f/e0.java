package f;

import java.io.Closeable;

import okhttp3.Response;

/** Stands in for okhttp3.Response under its shrunk name. */
public class e0 implements Closeable {
    private final Response response;

    e0(Response response) {
        this.response = response;
    }

    /** isSuccessful */
    public boolean W() {
        return response.isSuccessful();
    }

    /** code */
    public int n() {
        return response.code();
    }

    /** message */
    public String X() {
        return response.message();
    }

    /** body, or null where the response has none */
    public f0 d() {
        return response.body() == null ? null : new f0(response.body());
    }

    @Override
    public void close() {
        response.close();
    }
}
