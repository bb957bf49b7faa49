package f;

import okhttp3.OkHttpClient;

/** Stands in for okhttp3.OkHttpClient under its shrunk name: a thin adapter over OkHttp 3. */
public class z {
    private final OkHttpClient client;

    private z(OkHttpClient client) {
        this.client = client;
    }

    /** newCall */
    public e a(c0 request) {
        return new e(client.newCall(request.request));
    }

    /** Stands in for okhttp3.OkHttpClient.Builder. */
    public static class b_2 {
        private final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        /** build */
        public z d() {
            return new z(builder.build());
        }
    }
}
