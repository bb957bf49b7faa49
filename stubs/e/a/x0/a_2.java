package e.a.x0;

import e.a.e0;

import io.reactivex.schedulers.Schedulers;

/** Stands in for io.reactivex.schedulers.Schedulers under its shrunk name. */
public final class a_2 {
    private static final e0 IO = new e0(Schedulers.io());

    private a_2() {
    }

    /** io() */
    public static e0 f() {
        return IO;
    }
}
