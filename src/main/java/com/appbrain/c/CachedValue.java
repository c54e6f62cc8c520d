/*
 * Keeps values once they are obtained, in two ways. Lazy computes its value on the calling thread
 * at the first get(). Deferred answers at once and fills itself in later from a callback posted to
 * the main thread. Deferred values are also written to the FilePrefs file named here, so a later
 * process starts from the last fetched value rather than the default.
 */
package com.appbrain.c;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Values that are computed once and then kept.
 */
public final class CachedValue {
    // The FilePrefs file that keeps the values of Deferred.
    private static final String PREFS_NAME = "cached_values";

    public interface Value {
        Object get();
    }

    /**
     * A value computed by fetch() on its first get().
     */
    public abstract static class Lazy implements Value {
        /**
         * The flag, not a null check, marks the value as done, so a fetch() that gives null still
         * runs only once.
         */
        private boolean fetched;
        private Object value;

        protected abstract Object fetch();

        /**
         * Synchronized so that two threads calling at once cannot both run fetch().
         */
        @Override
        public final synchronized Object get() {
            if (!fetched) {
                value = fetch();
                fetched = true;
            }
            return value;
        }
    }

    /**
     * A value that answers what was kept under its key, else its default, while its first get()
     * has fetch() run on the main thread; the value fetch() hands on is kept in memory and under the key.
     */
    public abstract static class Deferred implements Value {
        private final String key;
        private final AtomicBoolean started = new AtomicBoolean();
        private volatile Object value;

        protected Deferred(Object defaultValue, String key) {
            this.value = defaultValue;
            this.key = key;
        }

        protected abstract void fetch(ValueCallback callback);

        @Override
        public final Object get() {
            // Only the first get() in the process passes this check. Later and concurrent calls go
            // straight to the return and may see the default until the saved or fetched value is
            // stored.
            if (started.compareAndSet(false, true)) {
                final FilePrefs prefs = FilePrefs.get(PREFS_NAME, AppContext.get());
                String saved = prefs.getString(key, null);
                if (saved != null) {
                    value = saved;
                }
                MainThreadScheduler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        fetch(new ValueCallback() {
                            @Override
                            public final void onValue(Object fetched) {
                                value = fetched;
                                // Only the string form is saved, so a value read back from prefs
                                // in a later process is a String; an Integer 81 comes back as
                                // "81".
                                prefs.edit().putString(key, String.valueOf(fetched)).apply();
                            }
                        });
                    }
                }, 0L);
            }
            return value;
        }
    }
}
