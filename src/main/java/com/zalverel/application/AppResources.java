/*
 * Static lookups of drawables, booleans, strings and integers by resource id through the
 * application context. They let code without a Context read resources once BaseApplication has
 * started.
 */
package com.zalverel.application;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class AppResources {
    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(BaseApplication.getContext(), id);
    }

    public static boolean getBoolean(int id) {
        return BaseApplication.getContext().getResources().getBoolean(id);
    }

    public static String getString(int id) {
        return BaseApplication.getContext().getString(id);
    }

    public static int getInteger(int id) {
        return BaseApplication.getContext().getResources().getInteger(id);
    }
}
