/*
 * Holds one pending install (an APK file, its ad record and a cleanup listener) and, when install
 * is called, finds or adds an InstallFragment in the activity and asks it to start the installer.
 * The activity is held weakly, so install does nothing once it has been collected.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Build;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.lang.ref.WeakReference;

public class InstallLauncher {

    /**
     * Weak so a launcher kept after the activity closes does not keep the activity alive.
     */
    private final WeakReference<Activity> activityRef;
    private final File apkFile;
    private final AdInstallTracker.InstallCleanupListener cleanupListener;
    private final AdInfo adInfo;


    public interface InstallResultListener {
        void onResult(boolean finished);
    }

    public InstallLauncher(Activity activity, File file, AdInfo adInfo, AdInstallTracker.InstallCleanupListener cleanupListener) {
        this.activityRef = new WeakReference<>(activity);
        this.apkFile = file;
        this.adInfo = adInfo;
        this.cleanupListener = cleanupListener;
    }

    private void startInstallFragment(Activity activity, InstallResultListener listener, AdInstallTracker.InstallCleanupListener cleanupListener) {
        if (activity == null)
            return;

        // Adding a fragment to a destroyed activity would fail, so the launch is abandoned
        // instead.
        if (activity.isDestroyed()) {
            return;
        }
        try {
            final FragmentManager fragmentManager = activity.getFragmentManager();

            // Lookup by tag keeps one fragment per activity, so its debounce time and stored
            // listeners carry over between launchers.
            InstallFragment target = (InstallFragment) fragmentManager.findFragmentByTag(InstallFragment.TAG);

            if (target == null) {
                target = new InstallFragment();
                // commitNowAllowingStateLoss exists from API 24 and attaches the fragment at once;
                // older versions queue the commit, and the fragment's Handler post delays its
                // getContext call. Allowing state loss lets the commit go through after the
                // activity has saved its state.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fragmentManager.beginTransaction().add(target, InstallFragment.TAG).commitNowAllowingStateLoss();
                } else {
                    fragmentManager.beginTransaction().add(target, InstallFragment.TAG).commitAllowingStateLoss();
                }
            }
            target.startInstall(listener, apkFile, adInfo, this.cleanupListener);
        } catch (Exception e) {
        }
    }

    public void install(InstallResultListener listener) {
        if (activityRef.get() != null) {
            startInstallFragment(activityRef.get(), listener, cleanupListener);
        }
    }
}
