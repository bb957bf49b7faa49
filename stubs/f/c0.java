package f;

import okhttp3.Request;

/** Stands in for okhttp3.Request under its shrunk name. */
public class c0 {
    final Request request;

    private c0(Request request) {
        this.request = request;
    }

    /** Stands in for okhttp3.Request.Builder. */
    public static class a_2 {
        private final Request.Builder builder = new Request.Builder();

        /** url */
        public a_2 q(String url) {
            builder.url(url);
            return this;
        }

        /** addHeader */
        public a_2 a(String name, String value) {
            builder.addHeader(name, value);
            return this;
        }

        /** removeHeader */
        public a_2 n(String name) {
            builder.removeHeader(name);
            return this;
        }

        /** method */
        public a_2 j(String method, d0 body) {
            builder.method(method, body == null ? null : body.body);
            return this;
        }

        /** build */
        public c0 b() {
            return new c0(builder.build());
        }
    }
}
