/*
 * Checks ClientInfo's two values under Robolectric, with the application context handed in before
 * each test. The user agent is the system agent plus a marker until the web user agent is fetched
 * and kept. The vending check keeps the store's version code once it has been read.
 */
package com.appbrain.c;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ClientInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void handInTheContext() {
        AppContext.set(app);
    }

    @Test
    public void userAgentIsTheDefaultUntilTheWebUserAgentIsFetchedAndKept() {
        ShadowWebSettings.setDefaultUserAgent("web agent");
        // Before any main-looper time passes, get() answers the default, built from the http.agent
        // property.
        assertEquals(System.getProperty("http.agent") + " (deferred init)", ClientInfo.getUserAgent().get());
        // After 499 ms of looper time the fetch has not run; after 200 ms more it has, so the
        // fetch is expected to fire between 499 and 699 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(System.getProperty("http.agent") + " (deferred init)", ClientInfo.getUserAgent().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("web agent", ClientInfo.getUserAgent().get());
        // More looper time is given before the kept copy under cached_user_agent is read back from
        // the prefs file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("web agent", FilePrefs.get("cached_values", app).getString("cached_user_agent", null));
    }

    @Test
    public void vendingCheckAnswersTheStoresVersionCodeOnce() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.versionCode = 81;
        shadowOf(app.getPackageManager()).installPackage(store);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.android.vending";
        // The resolve entry makes the store package the handler of a details link, alongside the
        // installed package with version code 81.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.gm")), handler);
        assertEquals(81, ClientInfo.getVendingCheck().get());
        // Removing the package after the first get() still leaves 81, because the value is
        // computed only once.
        shadowOf(app.getPackageManager()).removePackage("com.android.vending");
        assertEquals(81, ClientInfo.getVendingCheck().get());
    }
}
