/*
 * Tests how the ad services build their HTTP requests, under Robolectric. Each test registers an
 * ApiClient pointed at a MockWebServer and queues canned replies. It subscribes to a service's
 * observable with handlers that append results and errors to events, then reads the recorded
 * requests to check paths and JSON bodies. The video-caching tests also check the file written
 * under the app cache dir and how many requests reached the server.
 */
package com.tapsdk.tapad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.taptap.sdk.Profile;
import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.ClientRegistry;
import com.tapsdk.tapad.CustomController;
import com.tapsdk.tapad.SdkContext;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.UserAction;
import com.tapsdk.tapad.internal.network.ApiClient;
import com.tapsdk.tapad.internal.utils.DeviceIdProvider;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;
import com.tapsdk.tapad.model.entities.RewardResult;
import com.tapsdk.tapad.model.entities.VideoInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Reply queued for requests whose result content the tests do not inspect.
     */
    private static final String OK = "{\"success\":true,\"data\":{}}";

    @Rule
    public final MockWebServer server = new MockWebServer();

    private Application app;
    private TapAdConfig config;
    /**
     * Both subscription handlers add here, so results and errors land in arrival order and a
     * failure shows up as a Throwable entry rather than being lost.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkContext.context = app;
        ClientRegistry.getInstance().register("TapAdSDK", new ApiClient.RequestBuilder()
                .setBaseUrl(server.url("").toString().replaceAll("/$", "")).setClient(new f.z.b_2().d()).build());
        config = new TapAdConfig();
        // Media id 7 is what the body assertions later expect as media_id.
        config.mMediaId = 7;
    }

    private JSONObject takeBody(String path) throws Exception {
        // takeRequest blocks until the next request arrives, so calls must follow the order in
        // which the requests were sent.
        RecordedRequest request = server.takeRequest();
        assertEquals(path, request.getPath());
        return new JSONObject(request.getBody().readUtf8());
    }

    private JSONObject reportedDevice() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        // Reports one empty action and returns only the device part of the body, so tests can
        // compare device fields under different settings; each call uses up one queued reply.
        new UserActionReporter().report(new UserAction[]{new UserAction()}, config).g5(events::add, events::add);
        return takeBody("/user_activities/report").getJSONObject("device");
    }

    private static AdInfo videoAd(int materialType, String url) {
        VideoInfo video = new VideoInfo();
        video.videoUrl = url;
        AdInfo ad = new AdInfo();
        ad.materialInfo = new MaterialInfo();
        ad.materialInfo.materialType = materialType;
        ad.materialInfo.videoInfoList = Collections.singletonList(video);
        return ad;
    }

    private String cache(AdInfo ad) {
        // The last event is read right after subscribing, so this relies on delivery happening
        // before g5 returns; if an error arrived instead, the cast throws.
        new VideoCacher().cacheVideo(ad).g5(events::add, events::add);
        return ((AdInfo) events.get(events.size() - 1)).cachedVideoUri;
    }

    @Test
    public void preLoadPostsDeviceMediaAndTrackIds() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));

        // A non-empty track list gives an observable, while an empty one gives null.
        assertNotNull(new AdPreloader().preLoad(config, Arrays.asList("t1", "t2")));
        assertNull(new AdPreloader().preLoad(config, Collections.<String>emptyList()));

        // The body is taken although nothing subscribed to the returned value, so the request goes
        // out from preLoad itself.
        JSONObject body = takeBody("/ad-config/pre_load");
        assertEquals(DeviceIdProvider.INSTANCE.getDeviceId(), body.getString("device_id"));
        assertEquals(7, body.getLong("media_id"));
        // Track ids keep their list order in the JSON array.
        assertEquals("[\"t1\",\"t2\"]", body.getJSONArray("track_id").toString());
    }

    @Test
    public void verifyRewardSendsOnSubscribeWithExtraOnlyWhenGiven() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        server.enqueue(new MockResponse().setBody(OK));
        AdRequest request = new AdRequest();
        request.userId = "u1";
        request.extra1 = "";
        AdInfo ad = new AdInfo();
        ad.trackId = "t9";

        e.a.x<RewardResult> pending = new RewardVerifier().verifyReward(request, ad, config);
        // Nothing is sent before subscription; the request goes out on g5 below.
        assertEquals(0, server.getRequestCount());
        pending.g5(events::add, events::add);
        // An empty extra1 leaves extra out of the body, while a non-empty one is sent as extra, as
        // the two bodies below show.
        request.extra1 = "bonus";
        new RewardVerifier().verifyReward(request, ad, config).g5(events::add, events::add);

        // The first subscriber gets a RewardResult from the OK reply rather than an error.
        assertTrue(events.get(0) instanceof RewardResult);
        JSONObject plain = takeBody("/ad-config/reward_verify");
        assertEquals("u1", plain.getString("user_id"));
        assertEquals("t9", plain.getString("track_id"));
        assertFalse(plain.has("extra"));
        assertEquals("bonus", takeBody("/ad-config/reward_verify").getString("extra"));
    }

    @Test
    public void reportCarriesMediaAppDeviceAndActions() throws Exception {
        server.enqueue(new MockResponse().setBody(OK));
        config.gameChannel = "store";
        UserAction action = new UserAction();
        action.actionType = 3;
        action.amount = 600;
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        // Installing an extra package gives installed_package a known entry.
        shadowOf(app.getPackageManager()).installPackage(other);

        // The null element is dropped, so only one action is reported, as asserted below.
        new UserActionReporter().report(new UserAction[]{null, action}, config).g5(events::add, events::add);

        JSONObject body = takeBody("/user_activities/report");
        JSONObject media = body.getJSONObject("media");
        assertEquals(7, media.getLong("media_id"));
        assertEquals(app.getPackageName(), media.getJSONObject("app").getString("package_name"));
        assertEquals("store", media.getJSONObject("app").getString("channel"));
        JSONObject device = body.getJSONObject("device");
        assertEquals(DeviceIdProvider.INSTANCE.getDeviceId(), device.getString("device_id"));
        // installed_package is sent as one string, not a JSON array, so the next check tests for a
        // substring.
        assertTrue(device.get("installed_package") instanceof String);
        assertTrue(device.getString("installed_package").contains("com.other.game"));
        assertEquals(1, body.getJSONArray("user_action").length());
        assertEquals(3, body.getJSONArray("user_action").getJSONObject(0).getInt("action_type"));
        assertEquals(600, body.getJSONArray("user_action").getJSONObject(0).getLong("amount"));
        // Exactly one event came back: the single reply and no error.
        assertEquals(1, events.size());
    }

    @Test
    public void reportImeiFollowsTheController() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("device-imei");
        // A one-element array lets the anonymous controller read a value the test changes later.
        final String[] devImei = {"controller-imei"};
        CustomController denying = new CustomController() {
            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public String getDevImei() {
                return devImei[0];
            }
        };

        // Before any controller is set and with the permission granted, the IMEI comes from the
        // TelephonyManager shadow.
        assertEquals("device-imei", reportedDevice().getString("imei"));
        config.mCustomController = denying;
        // A controller that refuses phone state makes its getDevImei the source instead.
        assertEquals("controller-imei", reportedDevice().getString("imei"));
        devImei[0] = "";
        // An empty controller IMEI leaves the field out rather than sending "".
        assertFalse(reportedDevice().has("imei"));
    }

    @Test
    public void signedInUserGoesAsTapOpenId() throws Exception {
        // Profile holds the signed-in user that UserProfile reads; signing out in finally keeps
        // later tests from seeing it.
        Profile.signIn("open-1");
        try {
            assertEquals("open-1", UserProfile.getInstance().getOpenId());
            assertEquals("open-1", reportedDevice().getString("tap_open_id"));
        } finally {
            Profile.signIn(null);
        }
        // Once signed out, getOpenId gives "" and the report leaves tap_open_id out.
        assertEquals("", UserProfile.getInstance().getOpenId());
        assertFalse(reportedDevice().has("tap_open_id"));
    }

    @Test
    public void cacheVideoDownloadsOnceThenFindsTheCache() throws Exception {
        server.enqueue(new MockResponse().setBody("video-bytes"));
        // The cache file name comes from the last path segment without the query:
        // /v/clip.mp4?sig=1 maps to mp4/clip.mp4 under the cache dir.
        String url = server.url("/v/clip.mp4?sig=1").toString();

        String path = cache(videoAd(2, url));
        // The second call finds the file and sends nothing, so the request count stays at 1 with
        // only one reply queued.
        assertEquals(path, cache(videoAd(2, url)));

        assertEquals(1, server.getRequestCount());
        assertEquals(new File(app.getCacheDir(), "mp4/clip.mp4").getAbsolutePath(), path);
        assertEquals("video-bytes", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
    }

    @Test
    public void cacheVideoSkipsOtherFilesAndTypes() {
        // A .webm URL with material type 2 and an .mp4 URL with type 1 are both skipped:
        // cachedVideoUri comes back "" and no request is made.
        assertEquals("", cache(videoAd(2, server.url("/v/clip.webm").toString())));
        assertEquals("", cache(videoAd(1, server.url("/v/other.mp4").toString())));
        assertEquals(0, server.getRequestCount());
    }
}
