/*
 * A fragment with no view that opens the system package installer for a downloaded APK and turns
 * its activity result into a boolean callback. startInstall debounces repeated calls, keeps the
 * cleanup listener and posts the rest to a Handler. The posted work reports the install-start
 * monitor URLs, keeps the result listener, builds a file URI suited to the platform version and
 * launches the installer under REQUEST_INSTALL. onActivityResult then runs the cleanup listener
 * and reports true for that request code when a result listener is set.
 */
package com.tapsdk.tapad.internal.install;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import com.tapsdk.tapad.internal.monitor.MonitorReporter;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;

public class InstallFragment extends Fragment {

    public static final String TAG = "InstallFragment";

    /**
     * Request code matched in onActivityResult to tell the installer's result from any other.
     */
    public static final int REQUEST_INSTALL = 1;
    private InstallLauncher.InstallResultListener resultListener;
    /**
     * Elapsed-realtime milliseconds of the last accepted startInstall; -1 means none has been
     * accepted yet.
     */
    private volatile long lastStartTime = -1;
    private AdInstallTracker.InstallCleanupListener cleanupListener;


    public void startInstall(final InstallLauncher.InstallResultListener resultListener, final File apkFile, final AdInfo adInfo, AdInstallTracker.InstallCleanupListener cleanupListener) {
        // A second call within 1000 ms of the last accepted one is dropped, and so is its cleanup
        // listener.
        if (lastStartTime != -1 && SystemClock.elapsedRealtime() - lastStartTime <= 1000) {
            return;
        } else {
            lastStartTime = SystemClock.elapsedRealtime();
        }
        this.cleanupListener = cleanupListener;

        // new Handler() binds to the calling thread's Looper, so startInstall must run on a thread
        // that has one; the launch runs as a later message on that looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (adInfo != null && adInfo.appInfo != null) {
                    TapADLogger.d("startInstall " + adInfo.appInfo.packageName);
                }
                // The start URLs are reported before the file check, so they are sent even when
                // the APK is missing and nothing is launched.
                if (adInfo != null && (adInfo.installStartMonitorUrls != null && adInfo.installStartMonitorUrls.size() > 0)) {
                    MonitorReporter.getInstance().report(adInfo.installStartMonitorUrls);
                }

                // Stored before the early returns; if no activity is started below,
                // onActivityResult never fires and this listener is never called.
                InstallFragment.this.resultListener = resultListener;
                if (apkFile == null || !apkFile.exists()) {
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

                Uri fileUri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Context context = getContext();
                    if (context != null) {
                        fileUri = b.f.c.c_2.getUriForFile(context, context.getPackageName() + ".com.tds.ad.fileprovider", apkFile);
                    }
                } else {
                    fileUri = Uri.fromFile(apkFile);
                }

                // Null when getContext returned null, for example when the fragment is not
                // attached, and then nothing is launched.
                if (fileUri == null) {
                    return;
                }
                intent.setDataAndType(fileUri,
                        "application/vnd.android.package-archive");

                startActivityForResult(intent, REQUEST_INSTALL);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Runs first and for any request code; the listener made by AdInstallTracker removes the
        // ad from its tracked set.
        if (cleanupListener != null) {
            cleanupListener.onCleanup();
        }
        TapADLogger.d("install callback:" + requestCode);

        // onResult(true) is sent for any resultCode, including a cancel, so it only signals that
        // the installer returned.
        if (requestCode == REQUEST_INSTALL) {
            if (data != null) {
                TapADLogger.d("install callback:" + data.toString());

                if (data.getExtras() != null) {
                    TapADLogger.d("install callback result:" + data.getExtras());
                }
            }

            if (resultListener != null) {
                resultListener.onResult(true);
                return;
            }
        }

        // Reached only for other request codes.
        if (resultListener != null) {
            resultListener.onResult(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
