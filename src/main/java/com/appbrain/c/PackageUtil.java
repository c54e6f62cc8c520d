/*
 * Reads an installed package's version code through the context that AppContext holds, so
 * AppContext.set() must have run first.
 */
package com.appbrain.c;

import android.content.pm.PackageManager;

/**
 * Looks up installed packages.
 */
public final class PackageUtil {

    // The installed version code of the package, -1 when it isn't installed.
    public static int getVersionCode(String packageName) {
        try {
            return AppContext.get().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
