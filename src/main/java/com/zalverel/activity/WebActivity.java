/*
 * Base screen for web content. It reads its title, URL and navigation type from the intent, then
 * adds a WebFragment built from them. Its toolbar's home button finishes the activity. The
 * comments and page screens extend it without adding behaviour.
 */
package com.zalverel.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zalverel.config.type.NavigationType;
import com.zalverel.fragment.WebFragment;
import com.zalverel.utils.ToolbarUtils;
import com.ncvnews.app.android.R;

/** Shows EXTRA_URL in a WebFragment of EXTRA_TYPE (a page when none is given). */
public class WebActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "EXTRA_URL";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ToolbarUtils.setUpToolbar(this, getIntent().getStringExtra(EXTRA_TITLE));

        // On recreation the fragment manager restores the existing fragment, so it is added only
        // once.
        if (savedInstanceState == null) {
            String type = getIntent().getStringExtra(EXTRA_TYPE);
            WebFragment fragment = new WebFragment.Builder()
                    .setUrl(getIntent().getStringExtra(EXTRA_URL))
                    .setType(type != null ? NavigationType.valueOf(type) : NavigationType.PAGE)
                    .setFromActivity(true)
                    .build();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
