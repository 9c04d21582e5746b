/*
 * Parent of LoginActivity and OAuthActivity, so both login screens keep the reader on them unless
 * the caller opts in.
 */
package com.zalverel.activity;

import android.support.v7.app.AppCompatActivity;

/** A login screen; back leaves it only when EXTRA_CAN_BACK is true. */
public class BaseLoginActivity extends AppCompatActivity {
    public static final String EXTRA_CAN_BACK = "EXTRA_CAN_BACK";

    @Override
    public void onBackPressed() {
        // A missing extra reads as false, so back is ignored by default.
        if (getIntent().getBooleanExtra(EXTRA_CAN_BACK, false)) {
            super.onBackPressed();
        }
    }
}
