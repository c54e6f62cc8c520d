/*
 * Exposes two lazily computed device facts as shared CachedValue.Value handles. One is a user
 * agent: it starts as the system "http.agent" property with a suffix, and the real value is
 * fetched later on the main thread. The other is the version code of the package that handles
 * market links when that package is com.android.vending, and -1 otherwise. Both live in static
 * fields, so every caller gets the same two objects.
 */
package com.appbrain.c;

import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.annotation.AnyThread;
import android.support.annotation.UiThread;

import java.util.Iterator;
import java.util.List;

/**
 * Lazily computed information about the client device.
 */
public final class ClientInfo {
    private static final CachedValue.Deferred userAgent = new CachedValue.Deferred(
            System.getProperty("http.agent") + " (deferred init)", "cached_user_agent") {
        @UiThread
        @Override
        protected final void fetch(final ValueCallback callback) {

            // The lookup runs on the main thread 500 ms after fetch, not at once. The result comes
            // back through callback.onValue.
            MainThreadScheduler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    callback.onValue(ConfigProvider.getInstance().getUserAgent(AppContext.get()));

                }
            }, 500L);
        }
    };

    // Looks up the Play Store package if it handles market links, else -1.
    private static final CachedValue.Lazy vendingCheck = new CachedValue.Lazy() {
        @UiThread
        @Override
        protected final Object fetch() {
            // Builds a market-link view intent so the package manager reports which activities
            // would handle it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.google.android.gm"));
            // Only activities that match MATCH_DEFAULT_ONLY are considered.
            List list = AppContext.get().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ResolveInfo next = (ResolveInfo) iterator.next();
                PackageItemInfo info = next.activityInfo;
                // Returns at the first match. An entry with a null activityInfo is compared as
                // null, so it never matches.
                if ("com.android.vending".equals(info == null ? null : info.packageName)) {
                    return PackageUtil.getVersionCode("com.android.vending");
                }
            }
            // Also reached when no activity resolves the intent at all, because the list is empty.
            return Integer.valueOf(-1);
        }
    };

    @AnyThread
    public static CachedValue.Value getUserAgent() {
        // Returns the one static instance, so all callers share its cached state.
        return userAgent;
    }

    @AnyThread
    public static CachedValue.Value getVendingCheck() {
        return vendingCheck;
    }
}
