/*
 * Static helpers over the private "app_preferences" file, fetched through BaseApplication's
 * context on each call, so they work only after BaseApplication.onCreate has run.
 */
package com.zalverel.application;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's one preferences file. */
public class AppPreferences {
    public static SharedPreferences get() {
        return BaseApplication.getContext().getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static String getValue(String key, String defaultValue) {
        return get().getString(key, defaultValue);
    }

    public static int getValue(String key, int defaultValue) {
        return get().getInt(key, defaultValue);
    }

    /**
     * apply writes in the background, yet the new value is readable at once.
     */
    public static void setValue(String key, String value) {
        get().edit().putString(key, value).apply();
    }
}
