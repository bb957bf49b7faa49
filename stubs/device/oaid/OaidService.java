package device.oaid;

import android.content.Context;

/**
 * Stand-in for the device's OAID service, which no registry serves. It plays the device: it
 * answers each request on a thread of its own with the OAID it was handed through setOaid, and
 * with none (null) until then.
 */
public final class OaidService {
    public interface Listener {
        void onOaid(String oaid);
    }

    private static volatile String oaid;

    private OaidService() {
    }

    /** The device's service needs no binding here. */
    public static void start(Context context) {
    }

    /** Sets the OAID this device gives; null for none. */
    public static void setOaid(String deviceOaid) {
        oaid = deviceOaid;
    }

    public static void requestOaid(Context context, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onOaid(oaid);
            }
        }).start();
    }
}
