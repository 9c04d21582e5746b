/*
 * The main screen. With no bottom tabs configured, it hides the bottom bar and shows the
 * horizontal navigation pager. Otherwise it adds one menu item per bottom tab and swaps in a
 * WildcardFragment for the selected tab. The toolbar's search view passes each submitted query to
 * the visible tab inside the current pager, provided that tab can take queries.
 */
package com.zalverel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.zalverel.config.BottomNavigation;
import com.zalverel.fragment.EndpointFragmentAbstract;
import com.zalverel.fragment.WildcardFragment;
import com.zalverel.utils.ToolbarUtils;
import com.ncvnews.app.android.R;

import java.util.ArrayList;

/** The start: the horizontal navigation's tabs, or one pager a bottom navigation tab. */
public class MainActivity extends DrawerFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ToolbarUtils.changeStatusBarColor(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ToolbarUtils.setBackgroundColor(this, toolbar);

        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        ArrayList<BottomNavigation.Tab> tabs = BottomNavigation.instance().getTabs();
        // With an empty tab list, the horizontal pager (tabId -1) is the only content.
        if (tabs.isEmpty()) {
            bottomNavigation.setVisibility(View.GONE);
            // On recreation the fragment manager restores the existing pager, so a pager is added
            // only on first creation.
            if (savedInstanceState == null) {
                showPager(-1);
            }
            // Returns early, so no listeners are set on the hidden bar.
            return;
        }
        for (int i = 0; i < tabs.size(); i++) {
            // Each item's id and order are both the tab index, so the id later passed to showPager
            // is the tab's position in the tabs list; for example, the third tab has id 2.
            bottomNavigation.getMenu().add(Menu.NONE, i, i, tabs.get(i).getTitle());
        }
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Selecting a tab replaces the whole pager fragment.
                showPager(item.getItemId());
                return true;
            }
        });
        bottomNavigation.setOnNavigationItemReselectedListener(new BottomNavigationView.OnNavigationItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                // Reselecting the current tab sends a local "click_home_screen" broadcast instead
                // of rebuilding the pager; no receiver is registered in this class.
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("click_home_screen"));
            }
        });
        if (savedInstanceState == null) {
            // First start shows tab 0, matching the first menu item.
            showPager(0);
        }
    }

    /** The pager of the horizontal navigation (tabId -1) or of a bottom tab. */
    private void showPager(int tabId) {
        Bundle args = new Bundle();
        // Any negative id means horizontal navigation, so the fragment gets either "type" or
        // "tab_id", never both.
        if (tabId < 0) {
            args.putString("type", "horizontal");
        } else {
            args.putInt("tab_id", tabId);
        }
        Fragment fragment = new WildcardFragment();
        fragment.setArguments(args);
        // replace rather than add keeps a single pager in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's own handling; only a submit
                // triggers a search.
                return false;
            }
        });
        return true;
    }

    /** Hands the query to the tab on screen. */
    void search(String query) {
        // A pager must be in the container when a query is submitted. Its child fragments are the
        // tab pages.
        Fragment pager = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment tab : pager.getChildFragmentManager().getFragments()) {
            // Pagers keep neighbouring pages alive, so getUserVisibleHint picks the page on
            // screen. Only EndpointFragmentAbstract pages take queries.
            if (tab.getUserVisibleHint() && tab instanceof EndpointFragmentAbstract) {
                ((EndpointFragmentAbstract) tab).onSearchQueryUpdated(query);
            }
        }
    }
}
