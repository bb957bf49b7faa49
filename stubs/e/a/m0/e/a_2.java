package e.a.m0.e;

import android.os.Handler;
import android.os.Looper;

import e.a.e0;

import io.reactivex.schedulers.Schedulers;

/**
 * Stands in for RxAndroid's AndroidSchedulers under its shrunk name: the main-thread scheduler
 * posts its work to a Handler on the main Looper.
 */
public final class a_2 {
    private a_2() {
    }

    /** mainThread() */
    public static e0 b() {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new e0(Schedulers.from(handler::post));
    }
}
