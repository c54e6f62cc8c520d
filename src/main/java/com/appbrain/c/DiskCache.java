/*
 * Stores serialized key/value pairs on disk, one file per key, and runs all disk work in
 * submission order on a single background thread. put writes the key, a save timestamp and the
 * value with Java serialization. get reads them back, checks that the stored key matches and the
 * age limit holds, and reports the value or null through a callback. A countdown in put prunes the
 * directory on the first write and then on every tenth write after that. Pruning deletes the
 * oldest files until the size and count limits hold.
 */
package com.appbrain.c;

import android.text.format.DateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A cache for storing values on the disk.
 */
public final class DiskCache {
    /**
     * Counts puts down to the next prune. It starts at 0, so the first put prunes; after each
     * prune it is reset to 10. It is touched only on the executor thread.
     */
    private int pendingWrites;
    /**
     * Not positive means no count limit.
     */
    private int maxCount;
    /**
     * Not positive means entries never expire.
     */
    private int maxAgeDays;
    /**
     * Always enforced during pruning, whatever the other limits.
     */
    private int maxBytes;
    private File dir;
    private ExecutorService executor;

    public DiskCache(File dir, int maxCount, int maxAgeDays, int maxBytes) {
        this.dir = dir;
        this.maxCount = maxCount;
        this.maxAgeDays = maxAgeDays;
        this.maxBytes = maxBytes;
        dir.mkdirs();
        // One worker thread keeps get, put and remove in submission order, so a get queued after a
        // put sees that write.
        executor = Executors.newSingleThreadExecutor();
    }

    public final String pathFor(Object key) {
        // The file name is the decimal hashCode of the key. Two keys with equal hashes share a
        // file, and the later put overwrites the earlier one.
        File f = new File(dir, "" + key.hashCode());
        return f.getAbsolutePath();
    }

    /**
     * The callback runs on the executor thread, not the caller's thread. It gets null on a missing
     * file, a key mismatch, expiry or any read error.
     */
    public final void get(final Object key, final ValueCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    String fileName = pathFor(key);
                    FileInputStream fin = new FileInputStream(fileName);
                    try {
                        ObjectInputStream in = new ObjectInputStream(fin);
                        Object value = in.readObject();
                        // The file may hold a different key with the same hashCode, so the stored
                        // key must equal the requested one.
                        if (!value.equals(key)) {
                            callback.onValue(null);
                            return;
                        }
                        long saveStamp = in.readLong();
                        // Example: with maxAgeDays 7, an entry saved 8 days ago is older than now
                        // minus 7 × 86,400,000 ms. It is removed and null is reported. The remove
                        // is queued behind this task.
                        if (maxAgeDays > 0
                                && saveStamp < System.currentTimeMillis() - maxAgeDays * DateUtils.DAY_IN_MILLIS) {
                            remove(key);
                            callback.onValue(null);
                            return;
                        }
                        Object v = in.readObject();
                        callback.onValue(v);
                    } finally {
                        fin.close();
                    }
                } catch (Exception e) {
                    // Any failure, including a file that does not exist, ends as a null result.
                    callback.onValue(null);
                }
            }
        });
    }

    public final void put(final Object key, final Object value) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    String fileName = pathFor(key);
                    FileOutputStream fout = new FileOutputStream(fileName);
                    try {
                        ObjectOutputStream oos = new ObjectOutputStream(fout);
                        // The order key, timestamp, value must match the order in which get reads
                        // them.
                        oos.writeObject(key);
                        oos.writeLong(System.currentTimeMillis());
                        oos.writeObject(value);
                        oos.close();
                    } finally {
                        fout.close();
                    }
                } catch (Exception e) {
                }
                // A failed write is ignored but still counts toward the prune countdown.
                pendingWrites--;
                if (pendingWrites <= 0) {
                    pendingWrites = 10;
                    File[] files = dir.listFiles();
                    if (files != null) {
                        final HashMap map = new HashMap();
                        ArrayList list = new ArrayList(Arrays.asList(files));
                        Iterator iter = list.iterator();
                        long size = 0;
                        while (iter.hasNext()) {
                            File next = (File) iter.next();
                            size += next.length();
                            // Each file's modification time is captured once, so the sort compares
                            // stable values.
                            map.put(next, next.lastModified());
                        }
                        int count = list.size();
                        // Oldest files first, so they are deleted first.
                        Collections.sort(list, new Comparator() {
                            @Override
                            public int compare(Object lhs, Object rhs) {
                                return ((Long) map.get(lhs)).compareTo((Long) map.get(rhs));
                            }
                        });
                        int counter = 0;
                        // Deletes the oldest files until the total bytes are at most maxBytes and,
                        // when maxCount is positive, at most maxCount - 10 files remain. Example:
                        // maxCount 100 with 105 files under the byte limit deletes the 15 oldest
                        // and leaves 90, which leaves room for ten more puts before the next
                        // prune.
                        while (counter < count
                                && (size > maxBytes
                                || maxCount > 0
                                && count - counter > maxCount - 10)) {
                            size -= ((File) list.get(counter)).length();
                            ((File) list.get(counter)).delete();
                            counter++;
                        }
                    }
                }
            }
        });
    }

    /**
     * Also queued on the executor, so it runs after earlier puts. A failure to delete is ignored.
     */
    public final void remove(final Object key) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    File f = new File(pathFor(key));
                    f.delete();
                }  catch (Exception e) {
                }
            }
        });
    }

    public final int getMaxBytes() {
        return maxBytes;
    }

}
