/*
 * Counts each call to run in the app's preferences and, from the fifth on, shows a rating dialog
 * until the reader picks rate now or never. Either of those sets a flag that stops both the
 * counting and the asking. Later resets the count, so the dialog comes back five runs on.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.zalverel.application.AppPreferences;
import com.ncvnews.app.android.R;

/** Counts launches and, at the threshold, asks the reader to rate the app. */
public class RateMeMaybe {
    /**
     * The count at which the dialog first shows: runs 1 to 4 store counts 1 to 4 silently, and run
     * 5 stores 5 and prompts.
     */
    static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final String LAUNCHES = "rmm_launches";
    private static final String NEVER = "rmm_never";

    private final Activity activity;

    private RateMeMaybe(Activity activity) {
        this.activity = activity;
    }

    public static RateMeMaybe create(Activity activity) {
        return new RateMeMaybe(activity);
    }

    public void run() {
        final SharedPreferences preferences = AppPreferences.get();
        if (preferences.getBoolean(NEVER, false)) {
            return;
        }
        // The count is saved before the check, so closing the dialog without a button keeps it at
        // or above the threshold and the next run prompts again.
        int launches = preferences.getInt(LAUNCHES, 0) + 1;
        preferences.edit().putInt(LAUNCHES, launches).apply();
        if (launches < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(NEVER, true).apply();
                        // Opens the app's own store listing through a market URI built from its
                        // package name.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putInt(LAUNCHES, 0).apply();
                    }
                })
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(NEVER, true).apply();
                    }
                })
                .show();
    }
}
