/*
 * Small helpers for density conversion, colours, tablet detection, drawing a drawable to a bitmap
 * and taking file names from URLs.
 */
package com.zalverel.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ProgressBar;

import com.zalverel.application.AppResources;
import com.ncvnews.app.android.R;

public class Utils {
    public static int dpToPx(Context context, float dp) {
        // At density 2.0, 1.5 dp gives 3 px, rounded to the nearest pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setProgressBarColor(ProgressBar progressBar) {
        // An unparsable spinner colour string falls back to black.
        int color = safeParseColor(AppResources.getString(R.string.application_spinner_color), Color.BLACK);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static boolean isTablet(Context context) {
        // Large and extra-large screen layouts count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int safeParseColor(String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return defaultColor;
        }
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // The drawable needs a positive intrinsic width and height, since these set the size of
        // the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // A URL ending in a/b.jpg gives b.jpg; with no path segment, the whole URL is returned.
        return name != null ? name : url;
    }
}
