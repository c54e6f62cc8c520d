/*
 * Carries back the result of Deferred fetches and DiskCache lookups once it is known.
 */
package com.appbrain.c;

/**
 * Receives a value once it is known.
 */
public interface ValueCallback {
    void onValue(Object value);
}
