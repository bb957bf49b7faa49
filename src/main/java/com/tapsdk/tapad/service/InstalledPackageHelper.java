/*
 * Turns PackageManager's installed list into an array of package names, index for index. It reads
 * SdkContext.context, so that must be set before the first call. The singleton keeps no state, and
 * flags 0 asks only for basic PackageInfo.
 */
package com.tapsdk.tapad.service;

import android.content.pm.PackageInfo;

import com.tapsdk.tapad.SdkContext;

import java.util.List;

class InstalledPackageHelper {
    private static final InstalledPackageHelper INSTANCE = new InstalledPackageHelper();

    private InstalledPackageHelper() {
    }

    static InstalledPackageHelper getInstance() {
        return INSTANCE;
    }

    /** The package names that PackageManager lists. */
    String[] getInstalledPackages() {
        List<PackageInfo> packages = SdkContext.context.getPackageManager().getInstalledPackages(0);
        String[] names = new String[packages.size()];
        for (int i = 0; i < packages.size(); i++) {
            names[i] = packages.get(i).packageName;
        }
        return names;
    }
}
