package e.a;

import io.reactivex.Scheduler;

/** Stands in for io.reactivex.Scheduler under its shrunk name; it holds the RxJava scheduler. */
public class e0 {
    final Scheduler scheduler;

    public e0(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
