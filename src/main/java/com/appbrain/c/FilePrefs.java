/*
 * Keeps named preference sets in memory as two maps, one for strings and one for longs, and saves
 * each set to files/ab/<name>.dat as a binary stream. get returns one shared instance per name.
 * That instance is loaded from the .dat file when it exists; otherwise the platform
 * SharedPreferences XML of the same name is imported. Editors change the maps at once under the
 * instance lock. apply and commit only bump an edit counter and schedule a single save 100 ms
 * later on the main thread. The save writes a snapshot to a .tmp file and renames it over the
 * target.
 */
package com.appbrain.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.appbrain.f.DataReader;
import com.appbrain.f.DataWriter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Preference management.
 */
public final class FilePrefs {

    // Marks the end of a section in the data file.
    private static final String TERMINATOR = "~~%%!!";
    /**
     * One instance per name, guarded by locking on this map. Entries are never removed, so an
     * instance lasts for the life of the process.
     */
    private static final HashMap instances = new HashMap();
    private final Map strings = new HashMap();
    /**
     * Holds every non-string value as a long: booleans as 1 or 0, ints widened, floats as raw int
     * bits.
     */
    private final Map longs = new HashMap();
    private final File file;
    /**
     * True from the moment a save is scheduled until it starts, so many apply calls within 100 ms
     * share one save.
     */
    final AtomicBoolean saving = new AtomicBoolean();
    /**
     * Incremented by every apply. A save writes only when this is ahead of savedVersion.
     */
    private final AtomicInteger editCount = new AtomicInteger(0);
    /**
     * Starts at -1, so the first save always writes.
     */
    private final AtomicInteger savedVersion = new AtomicInteger(-1);
    // Writes to a temporary file first, then renames it over the target.
    Runnable saver = new Runnable() {
        @Override
        public final void run() {
            try {
                // Locking on savedVersion makes saves run one at a time, so two writers never
                // share the .tmp file.
                synchronized (savedVersion) {
                    final int curVersion = editCount.get();
                    // Example: three applies raise editCount to 3 and a save records 3. A later
                    // run with no new apply sees that 3 is not greater than 3 and skips the write.
                    if (curVersion > savedVersion.get()) {

                        File tmp = new File(file.getPath() + ".tmp");
                        OutputStream stream = new BufferedOutputStream(new FileOutputStream(tmp), 32768);
                        try {
                            DataWriter dw = DataWriter.create(stream);
                            Map stringsCopy;
                            Map longsCopy;
                            // The snapshot is taken under the instance lock so editors are blocked
                            // only while copying. curVersion is read before the copy, so an apply
                            // that lands afterwards leaves editCount ahead and causes another
                            // write.
                            synchronized (FilePrefs.this) {
                                stringsCopy = new HashMap(strings);
                                longsCopy = new HashMap(longs);
                            }
                            Iterator iterator = stringsCopy.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Entry next = (Entry) iterator.next();
                                dw.writeString((String) next.getKey());
                                dw.writeString((String) next.getValue());
                            }
                            // The file layout is string pairs, TERMINATOR, then key/long pairs,
                            // TERMINATOR, and load reads in that order. A key equal to TERMINATOR
                            // would end a section when loaded.
                            dw.writeString(TERMINATOR);
                            iterator = longsCopy.entrySet().iterator();
                            while (iterator.hasNext()) {
                                Entry next = (Entry) iterator.next();
                                dw.writeString((String) next.getKey());
                                dw.writeLong(((Long) next.getValue()).longValue());
                            }
                            dw.writeString(TERMINATOR);
                            dw.flush();
                        } finally {
                            stream.close();
                        }

                        // savedVersion advances only once the file is in place. After a failure it
                        // stays behind, so the next save writes again.
                        if (tmp.renameTo(file)) {
                            savedVersion.set(curVersion);
                        } else {
                            String message = "rename " + tmp + " to " + file + " failed.";
                            new IllegalStateException(message);

                            // Falls back to deleting the target and renaming a second time.
                            file.delete();
                            if (tmp.renameTo(file)) {
                                savedVersion.set(curVersion);
                                new IllegalStateException("rename succeeded after deleting target file");
                            } else {
                                new IllegalStateException("rename still failed after deleting target file");
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any I/O error is logged as a warning and leaves savedVersion unchanged.
                Log.w("FilePrefs", new IllegalStateException("Couldn't write to " + file, ex));
            }
        }
    };

    private FilePrefs(File file) {
        this.file = file;
    }

    public static FilePrefs get(String name, Context context) {
        // Holding the instances lock means two first calls for the same name still create only one
        // instance. The context is used only on that first call.
        synchronized (instances) {
            FilePrefs prefs = (FilePrefs) instances.get(name);
            if (prefs == null) {
                File prefsDir = new File(context.getFilesDir(), "ab");
                prefsDir.mkdirs();
                String filename = name + ".dat";
                File file = new File(prefsDir, filename);
                prefs = new FilePrefs(file);
                // An existing .dat file always wins. The old XML is looked at only when there is
                // no .dat file. Once the import's scheduled save creates that file, the import
                // does not happen again.
                if (file.exists()) {
                    prefs.load();
                } else {
                    String parent = context.getFilesDir().getParent();
                    File oldPrefsDir = new File(parent, "shared_prefs");
                    String oldFileName = name + ".xml";
                    if (new File(oldPrefsDir, oldFileName).exists()) {
                        SharedPreferences oldPrefs = context.getSharedPreferences(name, 0);
                        prefs.importPrefs(oldPrefs);
                    }
                }
                instances.put(name, prefs);
            }

            return prefs;
        }
    }

    /**
     * Maps old preference values onto the two maps: strings stay strings, ints and longs become
     * longs, and booleans become 1 or 0. Other types are skipped. commit then schedules a save in
     * the new format.
     */
    private synchronized void importPrefs(SharedPreferences oldPrefs) {
        Object v;
        Iterator iterator = oldPrefs.getAll().entrySet().iterator();
        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();
            v = entry.getValue();
            if (v instanceof String) {
                strings.put(entry.getKey(), v);
            } else if (v instanceof Integer) {
                longs.put(entry.getKey(), (long) ((Integer) v).intValue());
            } else if (v instanceof Long) {
                longs.put(entry.getKey(), v);
            } else if (v instanceof Boolean) {
                longs.put(entry.getKey(), ((Boolean) v).booleanValue() ? 1L : 0L);
            } else {
                String message = "Unhandled value type:  " + entry.getKey() + " " + v + " "
                        + v.getClass();

                new IllegalStateException(message);
            }
        }
        edit().commit();
    }

    /**
     * Reads string pairs up to the first TERMINATOR, then long pairs up to the second. On any
     * error it stops quietly and keeps the entries read so far. It runs before the instance is
     * stored in instances.
     */
    private void load() {
        try {
            InputStream stream = new BufferedInputStream(new FileInputStream(file), 32768);
            try {
                DataReader dr = DataReader.create(stream);
                synchronized (this) {
                    while (true) {
                        String key = dr.readString();
                        if (TERMINATOR.equals(key)) {
                            break;
                        }
                        String value = dr.readString();
                        strings.put(key, value);
                    }
                    while (true) {
                        String key = dr.readString();
                        if (TERMINATOR.equals(key)) {
                            break;
                        }
                        long value = dr.readLong();
                        longs.put(key, value);
                    }
                }
            } finally {
                stream.close();
            }
        } catch (Exception ex) {
            new IllegalStateException("Error reading from " + file, ex);
        }
    }

    /**
     * Narrows the stored long with intValue, so values outside the int range wrap. Example: a
     * stored 4294967297 returns 1.
     */
    public final synchronized int getInt(String key, int defValue) {
        Long r = (Long) longs.get(key);
        if (r == null) {
            return defValue;
        }
        return r.intValue();
    }

    public final synchronized long getLong(String key, long defValue) {
        Long r = (Long) longs.get(key);
        if (r == null) {
            return defValue;
        }
        return r.longValue();
    }

    /**
     * Each call returns a new Editor, but every put writes straight into the shared maps. There is
     * no pending batch: getters see changes before apply, and apply only decides when the file is
     * saved.
     */
    public final SharedPreferences.Editor edit() {
        return new Editor() {

            @Override
            public final void apply() {
                editCount.incrementAndGet();
                // Only the caller that flips the flag from false schedules a save. Later applies
                // rely on that save, which reads editCount when it runs.
                if (saving.compareAndSet(false, true)) {
                    MainThreadScheduler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            // The flag is cleared before the save runs, so an apply made during
                            // the write schedules a new save instead of being lost.
                            saving.set(false);
                            saver.run();
                        }
                    }, 100L);

                }
            }

            @Override
            public final Editor clear() {
                synchronized (FilePrefs.this) {
                    strings.clear();
                    longs.clear();
                }

                return this;
            }

            @Override
            public final boolean commit() {
                // Returns true without waiting for the disk write.
                apply();
                return true;
            }

            @Override
            public final Editor putBoolean(String key, boolean value) {

                synchronized (FilePrefs.this) {
                    longs.put(key, value ? 1L : 0L);

                }
                return this;
            }

            @Override
            public final Editor putFloat(String key, float value) {

                synchronized (FilePrefs.this) {
                    // Stores the float's raw bits. getInt on this key returns those bits, not the
                    // float value.
                    longs.put(key, (long) Float.floatToIntBits(value));

                }
                return this;
            }

            @Override
            public final Editor putInt(String key, int value) {

                synchronized (FilePrefs.this) {
                    longs.put(key, (long) value);

                }
                return this;
            }

            @Override
            public final Editor putLong(String key, long value) {

                synchronized (FilePrefs.this) {
                    longs.put(key, value);

                }
                return this;
            }

            @Override
            public final Editor putString(String key, String value) {

                synchronized (FilePrefs.this) {
                    strings.put(key, value);

                }
                return this;
            }

            @Override
            public final Editor putStringSet(String key, Set values) {
                // String sets are not supported.
                throw new UnsupportedOperationException();
            }

            @Override
            public final Editor remove(String key) {

                synchronized (FilePrefs.this) {
                    // A key may live in either map, so it is removed from both.
                    strings.remove(key);
                    longs.remove(key);

                }
                return this;
            }
        };
    }

    public final synchronized String getString(String key, String defValue) {
        // Looks only in the string map. A key stored as a number returns defValue.
        String r = (String) strings.get(key);
        if (r == null) {
            return defValue;
        }
        return r;

    }

}
