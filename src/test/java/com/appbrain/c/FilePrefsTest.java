/*
 * Checks FilePrefs under Robolectric. Applied values are written to a .dat file under ab in the
 * app's files dir after main-looper time. A name that has SharedPreferences but no file imports
 * them, including a boolean read back through getInt.
 */
package com.appbrain.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FilePrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appliedValuesAreSavedAndReadByANewLoad() throws Exception {
        FilePrefs.get("saved", context).edit().putString("name", "Ann").putLong("points", 1L << 40).apply();
        // Looper time lets the write of saved.dat finish before the file is copied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        File dir = new File(context.getFilesDir(), "ab");
        // Another name: FilePrefs keeps one instance a name, so this one is loaded from the file.
        Files.copy(new File(dir, "saved.dat").toPath(), new File(dir, "loaded.dat").toPath());
        FilePrefs loaded = FilePrefs.get("loaded", context);
        assertEquals("Ann", loaded.getString("name", null));
        // 1L << 40 needs more than 32 bits, so it survives the file only if the long is kept in
        // full.
        assertEquals(1L << 40, loaded.getLong("points", 0));
        assertEquals("none", loaded.getString("other", "none"));
    }

    @Test
    public void oldSharedPreferencesAreImportedAndSaved() {
        context.getSharedPreferences("old", 0).edit().putString("name", "Ann").putInt("level", 3)
                .putLong("points", 9).putBoolean("sound", false).commit();
        FilePrefs prefs = FilePrefs.get("old", context);
        assertEquals("Ann", prefs.getString("name", null));
        assertEquals(3, prefs.getInt("level", 0));
        assertEquals(9, prefs.getLong("points", 0));
        // The false boolean is expected to come back from getInt as 0.
        assertEquals(0, prefs.getInt("sound", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(new File(context.getFilesDir(), "ab/old.dat").exists());
    }
}
