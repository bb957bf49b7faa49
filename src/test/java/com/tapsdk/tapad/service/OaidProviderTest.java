/*
 * Tests how OaidProvider fetches, stores and keeps the device OAID under Robolectric. Each test
 * builds a fresh provider and sets the OAID that OaidService will report. It then starts a fetch
 * through getOaid or init and waits for the fetch thread to post its result to the main looper.
 * Where the test idles the looper, that result is applied, and the test checks both the in-memory
 * value and the "OaidModel" preferences.
 */
package com.tapsdk.tapad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.tapsdk.tapad.SdkContext;
import com.tapsdk.tapad.internal.storage.SpHelper;

import device.oaid.OaidService;

import java.lang.reflect.Constructor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OaidProviderTest {
    private Application app;
    private OaidProvider provider;

    @Before
    public void freshProvider() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkContext.context = app;
        SpHelper.init(app);
        // The singleton keeps its state for the whole process; each test starts as a new process.
        Constructor<OaidProvider> constructor = OaidProvider.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // Replacing the holder's INSTANCE field makes getInstance return this new object rather
        // than one left over from an earlier test.
        OaidProvider.InstanceHolder.INSTANCE = constructor.newInstance();
        provider = OaidProvider.getInstance();
    }

    private String storedOaid() {
        // Reads the key the provider persists to; "" means nothing was stored.
        return app.getSharedPreferences("OaidModel", Context.MODE_PRIVATE).getString("sp_oaid", "");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about 5 s in all, and stops as soon as the
        // condition holds; the assertion after it fails the test if time ran out.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits until the background fetch has handed its result to the main thread. */
    private static void awaitFetchResult() throws InterruptedException {
        // The main looper stops being idle once the fetch thread posts work to it; that work runs
        // only when the test idles the looper.
        await(() -> !shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void getOaidFetchesInTheBackgroundThenGivesTheDevicesOaid() throws Exception {
        OaidService.setOaid("oaid-1");

        // The first call returns "" at once and only starts the fetch.
        assertEquals("", provider.getOaid());
        awaitFetchResult();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("oaid-1", provider.getOaid());
        assertEquals("oaid-1", storedOaid());
    }

    @Test
    public void getOaidStartsNoOtherFetchWhileOneRuns() throws Exception {
        // With no OAID from the device, the first fetch has nothing to store.
        OaidService.setOaid(null);
        assertEquals("", provider.getOaid());
        awaitFetchResult();
        OaidService.setOaid("late");

        // Asked again while the first result is still queued, the provider must not start a second
        // fetch.
        assertEquals("", provider.getOaid());
        shadowOf(Looper.getMainLooper()).idle();
        // A retry would have fetched "late" after its delay of 1000 ms.
        Thread.sleep(1500);
        assertEquals("", storedOaid());
    }

    @Test
    public void saveOaidSetsItAndIgnoresEmptyInput() {
        provider.saveOaid("saved");
        // Empty and null input must leave the earlier "saved" value both in memory and in
        // preferences.
        provider.saveOaid("");
        provider.saveOaid(null);

        assertEquals("saved", provider.getOaid());
        assertEquals("saved", storedOaid());
    }

    @Test
    public void initFetchesInTheBackground() throws Exception {
        OaidService.setOaid("from-init");

        provider.init();
        // Unlike getOaid, the value reaches preferences here without the test idling the main
        // looper.
        await(() -> "from-init".equals(storedOaid()));

        assertEquals("from-init", provider.getOaid());
    }
}
