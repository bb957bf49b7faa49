/*
 * Sends tracking hits without blocking the caller. report copies the URL list and queues one job,
 * and a single background thread walks the copy in order. A failure on one URL is logged, and the
 * loop goes on to the next.
 */
package com.tapsdk.tapad.internal.monitor;

import com.tapsdk.tapad.internal.utils.TapADLogger;

import f.c0;
import f.z;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends monitor hits: one GET to each URL, off the calling thread. */
public class MonitorReporter {
    private static final MonitorReporter INSTANCE = new MonitorReporter();

    private final z client = new z.b_2().d();
    /**
     * One thread, so the jobs of successive report calls run one after another in call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MonitorReporter() {
    }

    public static MonitorReporter getInstance() {
        return INSTANCE;
    }

    public void report(List<String> urls) {
        // The copy keeps later changes to the caller's list out of the queued job, and a null list
        // throws here on the caller's thread.
        final List<String> targets = new ArrayList<>(urls);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : targets) {
                    try {
                        client.a(new c0.a_2().q(url).b()).r1().close();
                    } catch (Exception e) {
                        TapADLogger.e("monitor report fail " + url + " " + e);
                    }
                }
            }
        });
    }
}
