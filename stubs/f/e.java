package f;

import java.io.IOException;

import okhttp3.Call;

/** Stands in for okhttp3.Call under its shrunk name. */
public class e {
    private final Call call;

    e(Call call) {
        this.call = call;
    }

    /** execute */
    public e0 r1() throws IOException {
        return new e0(call.execute());
    }
}
