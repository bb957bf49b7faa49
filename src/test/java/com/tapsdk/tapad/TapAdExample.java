/*
 * Drives the library from end to end against a local AdServer. It registers the "TapAdSDK" client,
 * then for two media ids sends a protobuf ad request, preloads, checks a reward and reports a user
 * action. It then caches three videos, runs an install through a Robolectric activity, polls for
 * the OAID, and reads the open id before and after sign-in. Last, it prints the paths the server
 * received and stops the server. Every job prints its value or error with print.
 */
package com.tapsdk.tapad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import adservice.AdServer;

import com.taptap.sdk.Profile;
import com.tapsdk.tapad.internal.install.AdInstallTracker;
import com.tapsdk.tapad.internal.network.ApiClient;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.model.entities.MaterialInfo;
import com.tapsdk.tapad.model.entities.ProtoMessages;
import com.tapsdk.tapad.model.entities.ProtoResponses.AdResponse;
import com.tapsdk.tapad.model.entities.VideoInfo;
import com.tapsdk.tapad.service.AdPreloader;
import com.tapsdk.tapad.service.OaidProvider;
import com.tapsdk.tapad.service.RewardVerifier;
import com.tapsdk.tapad.service.UserActionReporter;
import com.tapsdk.tapad.service.UserProfile;
import com.tapsdk.tapad.service.VideoCacher;

import device.oaid.OaidService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Plays the app that embeds the library: sets it up on a stand-in of the ad service and runs each
 * job, printing what it gives back. Run it with: mvn -q test -Dtest=TapAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class TapAdExample {

    /**
     * Each line reads "job: value" on standard output.
     */
    private static void print(String job, Object result) {
        System.out.println(job + ": " + result);
    }

    @Test
    public void run() throws Exception {
        AdServer adServer = new AdServer();
        // Robolectric's application; the cache, device and package helpers read this field, so it
        // is set before any job.
        SdkContext.context = RuntimeEnvironment.getApplication();
        // Registered under the name the ad request looks it up by; the ApiClient tests show the
        // suffix added after the User-Agent with a space.
        ClientRegistry.getInstance().register("TapAdSDK", new ApiClient.RequestBuilder()
                .setBaseUrl(adServer.baseUrl()).setUserAgentSuffix("TapAdExample/1.0")
                .setClient(new f.z.b_2().d()).build());
        String base = adServer.baseUrl();

        // Two media ids, so every per-media job runs twice, with different track ids and extra1
        // values.
        for (long mediaId : new long[]{1001, 1002}) {
            TapAdConfig config = new TapAdConfig();
            config.mMediaId = mediaId;
            config.gameChannel = "channel-" + mediaId;
            Map<String, String> params = new HashMap<>();
            params.put("media_id", String.valueOf(mediaId));
            // Body is the default AdRequest message as bytes; ApiClientTest shows this call throws
            // ApiException or SdkException instead of returning when the server sends an error
            // code or no ads.
            AdResponse ads = ClientRegistry.getInstance().getClient("TapAdSDK")
                    .postProtobuf(AdServer.AD_PATH, params, null, ProtoMessages.AdRequest.getDefaultInstance().toByteArray());
            print("ad request " + mediaId, "code " + ads.getCode() + ", " + ads.getAdCount() + " ad(s), request " + ads.getRequestId());
            print("preload " + mediaId, new AdPreloader().preLoad(config, Arrays.asList("track-" + mediaId, "track-x")));

            AdRequest request = new AdRequest();
            request.userId = "user-" + mediaId;
            // An empty extra1 for 1001 and "bonus" for 1002, so the reward check runs once without
            // an extra value and once with one.
            request.extra1 = mediaId == 1001 ? "" : "bonus";
            AdInfo ad = new AdInfo();
            ad.trackId = "track-" + mediaId;
            new RewardVerifier().verifyReward(request, ad, config)
                    .g5(result -> print("reward check " + mediaId, result), error -> print("reward check " + mediaId, error));
            UserAction action = new UserAction();
            action.actionType = 1;
            action.actionTime = System.currentTimeMillis();
            action.amount = mediaId;
            // The array holds a null entry next to the real action, so the reporter also meets a
            // null element.
            new UserActionReporter().report(new UserAction[]{action, null}, config)
                    .g5(result -> print("user-action report " + mediaId, result), error -> print("user-action report " + mediaId, error));
        }

        // intro.mp4 comes twice, so the second request follows a first one for the same name, and
        // poster.webm brings a second extension.
        for (String name : new String[]{"intro.mp4", "intro.mp4", "poster.webm"}) {
            VideoInfo video = new VideoInfo();
            video.videoUrl = base + "/videos/" + name;
            AdInfo ad = new AdInfo();
            ad.materialInfo = new MaterialInfo();
            ad.materialInfo.materialType = 2;
            ad.materialInfo.videoInfoList = Collections.singletonList(video);
            new VideoCacher().cacheVideo(ad).g5(cached -> print("video cache " + name, "'" + cached.cachedVideoUri + "'"),
                    error -> print("video cache " + name, error));
        }

        // Built through its setup lifecycle so that it can start an activity for a result.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File apk = new File(SdkContext.context.getCacheDir(), "game.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            // The content is never read as a package here; Robolectric only records the installer
            // intent.
            out.write(new byte[]{0x50, 0x4b});
        }
        AdInfo installAd = new AdInfo();
        installAd.appInfo = new AppInfo();
        installAd.appInfo.packageName = "com.example.game";
        installAd.installStartMonitorUrls = Collections.singletonList(base + "/monitor/install-start");
        installAd.installedMonitorUrls = Collections.singletonList(base + "/monitor/installed");
        // InstallTest shows install adds one fragment, sends the install-start hit and starts the
        // system installer, and the callback receives whether the install went through.
        AdInstallTracker.createLauncher(activity, apk, installAd).install(finished -> print("install finished", finished));
        // Runs the work posted to the main thread, so the installer intent exists before it is
        // fetched below.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult installer = shadowOf(activity).getNextStartedActivityForResult();
        print("installer started", installer.intent.getAction() + " " + installer.intent.getData());
        // Returns RESULT_OK as the installer's answer, which InstallTest shows turns into true for
        // the callback.
        shadowOf(activity).receiveResult(installer.intent, Activity.RESULT_OK, null);
        // InstallTest shows an ad is out of tracking after its install result, so it is tracked
        // again before its package is reported as installed.
        AdInstallTracker.track(installAd);
        AdInstallTracker.reportInstalled("com.example.game");

        // Gives the OAID service an answer to return.
        OaidService.setOaid("example-oaid");
        String oaid = OaidProvider.getInstance().getOaid();
        print("oaid, first call", "'" + oaid + "'");
        // The first call may give "" while the fetch runs, so this polls up to 300 × 10 ms = 3 s,
        // idling the main looper each pass, until an OAID comes back.
        for (int i = 0; i < 300 && oaid.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            oaid = OaidProvider.getInstance().getOaid();
        }
        print("oaid, once fetched", oaid);

        // Printed in quotes so that an empty open id stays visible.
        print("open id, nobody signed in", "'" + UserProfile.getInstance().getOpenId() + "'");
        Profile.signIn("example-open-id");
        print("open id, signed in", UserProfile.getInstance().getOpenId());

        // The installed hit may arrive after the call returns, so this waits up to 300 × 10 ms = 3
        // s for its path before printing.
        for (int i = 0; i < 300 && !adServer.paths().contains("/monitor/installed"); i++) {
            Thread.sleep(10);
        }
        print("requests the ad service got", adServer.paths());
        adServer.stop();
    }
}
