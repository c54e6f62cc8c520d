/*
 * Posts a runnable to the main looper after the given delay, creating a new Handler on each call.
 */
package com.appbrain.c;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs code on the main thread.
 */
public final class MainThreadScheduler {

    public static void postDelayed(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
