/*
 * Checks AdInstallTracker's installer launch and its monitor hits, with a MockWebServer receiving
 * every hit. Each test gets a fresh server with three empty 200 answers queued. Monitor URLs point
 * at that server, so each hit becomes a recorded request whose path a test checks. Installs run on
 * Robolectric activities, and the tests idle the main looper so that posted work runs before the
 * started intents are inspected.
 */
package com.tapsdk.tapad.internal.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    @Rule
    public final MockWebServer server = new MockWebServer();

    /**
     * Collects each value the install callbacks receive, in order.
     */
    private final List<Boolean> results = new ArrayList<>();

    @Before
    public void answerMonitorHits() {
        // Queues an empty 200 answer for each monitor hit a test may trigger, up to three.
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse());
        }
    }

    private List<String> urls(String... paths) {
        List<String> urls = new ArrayList<>();
        for (String path : paths) {
            urls.add(server.url(path).toString());
        }
        return urls;
    }

    /**
     * Builds an ad whose install-start URL is "/start/<package>" and whose installed URLs are the
     * given paths, all on this server; with no paths the installed list is empty.
     */
    private AdInfo ad(String packageName, String... installedPaths) {
        AdInfo ad = new AdInfo();
        ad.appInfo = new AppInfo();
        ad.appInfo.packageName = packageName;
        ad.installStartMonitorUrls = urls("/start/" + packageName);
        ad.installedMonitorUrls = urls(installedPaths);
        return ad;
    }

    /**
     * Writes three bytes to game.apk in the app cache dir, and each call overwrites the same file.
     */
    private static File apk() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{1, 2, 3});
        }
        return apk;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private String nextMonitorHit() throws Exception {
        // Waits up to 5 s; with no hit, takeRequest returns null and getPath throws, which fails
        // the test.
        return server.takeRequest(5, TimeUnit.SECONDS).getPath();
    }

    @Test
    public void installStartsTheInstallerAndReportsItsResult() throws Exception {
        Activity activity = activity();
        AdInfo ad = ad("com.game.one", "/installed/one");

        AdInstallTracker.createLauncher(activity, apk(), ad).install(results::add);
        // Runs what install posted to the main thread, so the fragment and the started intent
        // exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.getFragmentManager().getFragments().size());
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, started.intent.getAction());
        assertEquals("content", started.intent.getData().getScheme());
        assertEquals("application/vnd.android.package-archive", started.intent.getType());
        // The start hit goes out before the installer returns any result.
        assertEquals("/start/com.game.one", nextMonitorHit());

        // RESULT_OK reaches the callback as a single true.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Collections.singletonList(true), results);
        // Out of tracking: its package reports nothing, so the next hit is the later ad's.
        AdInstallTracker.reportInstalled("com.game.one");
        AdInstallTracker.track(ad("com.game.later", "/installed/later"));
        AdInstallTracker.reportInstalled("com.game.later");
        assertEquals("/installed/later", nextMonitorHit());
    }

    @Test
    public void installStartsNothingTwiceWithinASecondOrWithoutApk() throws Exception {
        Activity activity = activity();
        AdInfo ad = ad("com.game.two");
        // Two launches in a row for the same activity and ad, within a second of each other.
        AdInstallTracker.createLauncher(activity, apk(), ad).install(results::add);
        AdInstallTracker.createLauncher(activity, apk(), ad).install(results::add);
        Activity other = activity();
        AdInfo noAppInfo = new AdInfo();
        noAppInfo.materialInfo = new MaterialInfo();
        // A missing file plus an ad with no AppInfo, on a separate activity.
        AdInstallTracker.createLauncher(other, new File(apk().getParentFile(), "missing.apk"), noAppInfo).install(results::add);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        // Only one installer start is recorded for the two launches.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(other).getNextStartedActivityForResult());
    }

    @Test
    public void installBelowApi24AsksTheResultInTheSameTask() throws Exception {
        Activity activity = activity();
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to 23 (M) for this install only, and the finally block restores it so
        // that later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            AdInstallTracker.createLauncher(activity, apk(), ad("com.game.old")).install(results::add);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("file", started.intent.getData().getScheme());
        // A result asked of a new task comes back cancelled at once.
        assertEquals(0, started.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void reportInstalledHitsTheMatchingAdPastOneWithoutAppInfo() throws Exception {
        AdInfo noAppInfo = new AdInfo();
        noAppInfo.materialInfo = new MaterialInfo();
        // Tracked first, so reportInstalled must pass an ad whose appInfo is null.
        AdInstallTracker.track(noAppInfo);
        AdInstallTracker.track(ad("com.game.three", "/installed/a", "/installed/b"));

        // An unknown package matches no tracked ad and sends nothing, so the first hit seen is
        // com.game.three's.
        AdInstallTracker.reportInstalled("com.game.unknown");
        AdInstallTracker.reportInstalled("com.game.three");

        // Both installed URLs are hit, in list order.
        assertEquals("/installed/a", nextMonitorHit());
        assertEquals("/installed/b", nextMonitorHit());
    }
}
