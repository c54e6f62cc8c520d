/*
 * Holds the application context derived from the caller's context in set(), so get() answers null
 * until set() has run.
 */
package com.appbrain.c;

import android.content.Context;

/**
 * The application context, handed in by the caller with set() before the other classes are used.
 */
public final class AppContext {
    private static Context context;

    public static void set(Context c) {
        context = c.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
