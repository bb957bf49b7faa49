/*
 * Keeps a static set of ad records whose app installs are being followed, so that when a package
 * name is later reported as installed, the matching ad's installed-monitor URLs can be sent.
 * createLauncher adds the ad and gives InstallLauncher a cleanup listener that removes it again
 * once the installer returns. track adds an ad without a launcher. reportInstalled scans the set
 * for an ad whose app package name equals the one given.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Activity;

import com.tapsdk.tapad.internal.monitor.MonitorReporter;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdInstallTracker {

    /**
     * Shared by every caller of this class; membership follows AdInfo's equals and hashCode, so
     * adding an equal ad twice keeps one entry.
     */
    private static final Set<AdInfo> trackedAds = new HashSet<>();

    static {
        // 返回的同步包装未被使用，集合本身并未同步
        Collections.synchronizedSet(trackedAds);
    }

    public interface InstallCleanupListener {
        void onCleanup();
    }

    public static InstallLauncher createLauncher(Activity activity, File apkFile, AdInfo adInfo) {
        trackedAds.add(adInfo);

        return new InstallLauncher(activity, apkFile, adInfo, new InstallCleanupListener() {
            @Override
            public void onCleanup() {
                TapADLogger.d("onClean adinfo");
                trackedAds.remove(adInfo);
            }
        });
    }

    public static void track(AdInfo adInfo) {
        trackedAds.add(adInfo);
    }

    public static void reportInstalled(String packageName) {
        AdInfo matched = null;
        // HashSet iteration order is unspecified, so if two tracked ads share a package name,
        // either one may be matched and reported.
        for (AdInfo ad : trackedAds) {
            if (ad.appInfo == null || ad.appInfo.packageName == null)
                continue;
            if (ad.appInfo.packageName.equals(packageName)) {
                matched = ad;
                break;
            }
        }
        if (matched != null) {
            // Nothing is sent when no ad matched or the matched ad has no installed URLs; the ad
            // stays in the set after reporting.
            if ((matched.installedMonitorUrls != null && matched.installedMonitorUrls.size() > 0)) {
                MonitorReporter.getInstance().report(matched.installedMonitorUrls);
            }
        }
    }
}
