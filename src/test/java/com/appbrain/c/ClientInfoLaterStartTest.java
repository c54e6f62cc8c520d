/*
 * Puts a user agent under cached_user_agent before ClientInfo's first use and checks that the
 * first get() answers that kept value. It also checks that the vending check gives -1 when no
 * store package is installed.
 */
package com.appbrain.c;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// A new process: ClientInfo's values are not yet computed in it.
@RunWith(RobolectricTestRunner.class)
public class ClientInfoLaterStartTest {

    @Test
    public void answersTheKeptUserAgentAndMinusOneWithoutAStore() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.set(app);
        FilePrefs.get("cached_values", app).edit().putString("cached_user_agent", "kept agent").apply();
        assertEquals("kept agent", ClientInfo.getUserAgent().get());
        assertEquals(-1, ClientInfo.getVendingCheck().get());
    }
}
