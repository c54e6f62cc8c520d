/*
 * Tests DiskCache in plain JUnit with a temporary folder: lookups by key, removal, stale entries
 * and trimming of the oldest files. Answers arrive through a callback on the cache's own thread,
 * so the helper waits for them on a queue.
 */
package com.appbrain.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class DiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // What get() hands its callback, once the cache's thread has run it.
    private static Object get(DiskCache cache, Object key) throws InterruptedException {
        // A one-slot queue carries the answer across threads. Each answer is wrapped in an array
        // because the queue refuses null elements, and null is a real answer here.
        final BlockingQueue<Object[]> answer = new ArrayBlockingQueue<Object[]>(1);
        cache.get(key, new ValueCallback() {
            @Override
            public void onValue(Object value) {
                answer.add(new Object[]{value});
            }
        });
        // poll gives null after five seconds without an answer; indexing it then throws and fails
        // the test.
        return answer.poll(5, TimeUnit.SECONDS)[0];
    }

    @Test
    public void answersWhatWasPutUnderTheKeyOnly() throws Exception {
        DiskCache cache = new DiskCache(new File(folder.getRoot(), "cache"), 100, 1, 100000);
        cache.put("ad", "picture");
        cache.put("other", "text");
        assertEquals("picture", get(cache, "ad"));
        assertNull(get(cache, "missing"));
        cache.remove("ad");
        assertNull(get(cache, "ad"));
        assertEquals("text", get(cache, "other"));
    }

    @Test
    public void staleEntriesAnswerNullAndAreRemoved() throws Exception {
        DiskCache cache = new DiskCache(folder.getRoot(), 100, 1, 100000);
        // The entry file is written by hand in the order the test expects DiskCache to read: key,
        // time written in millis, then value. The time is set two days back.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cache.pathFor("ad")));
        out.writeObject("ad");
        out.writeLong(System.currentTimeMillis() - 2 * 86400000L);
        out.writeObject("picture");
        out.close();
        assertNull(get(cache, "ad"));
        assertNull(get(cache, "other"));
        // After these lookups the stale entry's file is expected to be gone from disk.
        assertFalse(new File(cache.pathFor("ad")).exists());
    }

    @Test
    public void trimmingDropsTheOldestFilesByCountAndBytes() throws Exception {
        File oldest = folder.newFile("oldest");
        File older = folder.newFile("older");
        // Last-modified times of 1000 and 2000 ms make these the two oldest files in the folder,
        // oldest first.
        oldest.setLastModified(1000);
        older.setLastModified(2000);
        DiskCache byCount = new DiskCache(folder.getRoot(), 12, 0, 100000);
        byCount.put("ad", "picture");
        assertEquals("picture", get(byCount, "ad"));
        assertFalse(oldest.exists());
        assertTrue(older.exists());

        // older grows to 500 bytes, and its time is set back to 2000 because the write changed it.
        // The cache built with 300 as its last argument is then expected to drop it while keeping
        // the entry put earlier.
        new FileOutputStream(older).write(new byte[500]);
        older.setLastModified(2000);
        DiskCache byBytes = new DiskCache(folder.getRoot(), 0, 0, 300);
        byBytes.put("text", "short");
        assertEquals("short", get(byBytes, "text"));
        assertFalse(older.exists());
        assertEquals("picture", get(byBytes, "ad"));
    }
}
