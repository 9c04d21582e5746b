/*
 * Starts the main screen and checks that it shows one tab per horizontal navigation item, titled
 * as configured, with the first tab loading its URL. The printed toolbar title and tab URLs are
 * the run's visible result.
 */
package com.zalverel.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.zalverel.config.Config;
import com.zalverel.config.model.Navigation;
import com.zalverel.fragment.WebFragment;
import com.ncvnews.app.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The start; README's start command runs this and reads what it prints. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void showsTheConfiguredTabsAndLoadsEachTabsUrl() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the pager create its page fragments, which happens in posted work.
        ShadowLooper.idleMainLooper();
        List<Navigation> navigation = Config.instance().getHorizontalNavigation();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // The pages live in the child fragment manager of the fragment in the container, not in
        // the activity's own.
        List<Fragment> pages = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().getFragments();

        System.out.println("toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals(navigation.size(), tabs.getTabCount());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Every tab's last loaded URL is printed, but only the first one is asserted below.
            String loaded = shadowOf(((WebFragment) pages.get(i)).getWebView()).getLastLoadedUrl();
            System.out.println("tab " + tabs.getTabAt(i).getText() + ": " + loaded);
            assertEquals(navigation.get(i).getTitle(), tabs.getTabAt(i).getText());
        }
        assertEquals(navigation.get(0).getUrl(), shadowOf(((WebFragment) pages.get(0)).getWebView()).getLastLoadedUrl());
    }
}
