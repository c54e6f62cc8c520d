/*
 * A single shared instance answers the device's default web user agent, taken from the platform's
 * WebSettings for the given context.
 */
package com.appbrain.c;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * Answers the device's settings.
 */
public final class ConfigProvider {
    private static final ConfigProvider instance = new ConfigProvider();

    public static ConfigProvider getInstance() {
        return instance;
    }

    public final String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }
}
