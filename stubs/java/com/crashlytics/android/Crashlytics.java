// Stand-in for the Crashlytics crash-reporting SDK (not served): logs the exception locally.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged", throwable);
    }
}
