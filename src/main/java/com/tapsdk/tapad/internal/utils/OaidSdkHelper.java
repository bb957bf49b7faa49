package com.tapsdk.tapad.internal.utils;

import android.content.Context;

import device.oaid.OaidService;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Asks the device's OAID service, waiting a bounded time for its answer. */
public class OaidSdkHelper {
    private static final long TIMEOUT_MS = 3000L;

    public static void init(Context context) {
        OaidService.start(context);
    }

    /** The device's OAID, "" where it has none; TimeoutException when no answer comes in time. */
    public static String getOaid(Context context) throws TimeoutException {
        // Capacity one with offer, so only the first answer is kept and the listener never blocks.
        final BlockingQueue<String> answer = new ArrayBlockingQueue<>(1);
        OaidService.requestOaid(context, new OaidService.Listener() {
            @Override
            public void onOaid(String oaid) {
                answer.offer(oaid == null ? "" : oaid);
            }
        });
        try {
            // Blocks the calling thread for up to 3000 ms. An answer arriving later goes unread.
            String oaid = answer.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (oaid == null) {
                throw new TimeoutException("no OAID within " + TIMEOUT_MS + " ms");
            }
            return oaid;
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting the wait as a timeout.
            Thread.currentThread().interrupt();
            throw new TimeoutException("interrupted while waiting for the OAID");
        }
    }
}
