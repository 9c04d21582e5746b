/*
 * Turns a list of navigation items into pager pages. Each position builds a new WebFragment from
 * its item's URL and type, and the item's title labels the page. The constructor finds which
 * bottom tab owns the list, so every fragment also learns its tab number.
 */
package com.zalverel.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalverel.config.BottomNavigation;
import com.zalverel.config.model.Navigation;
import com.zalverel.fragment.WebFragment;

import java.util.ArrayList;

/**
 * One WebFragment a navigation item, titled by the item, numbered by the bottom tab whose items
 * these are (0 for the horizontal navigation).
 */
public class EndpointPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Navigation> items;
    private int bottomTabNumber;

    public EndpointPagerAdapter(FragmentManager fm, ArrayList<Navigation> items) {
        super(fm);
        this.items = items;
        ArrayList<BottomNavigation.Tab> bottomTabs = BottomNavigation.instance().getTabs();
        for (int i = 0; i < bottomTabs.size(); i++) {
            // This compares references, not contents, so only the very list held by a tab matches.
            // Any other list leaves bottomTabNumber at its default of 0.
            if (bottomTabs.get(i).getItems() == items) {
                // There is no break, so if the same list sat in two tabs, the last index would
                // win.
                bottomTabNumber = i;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        Navigation item = items.get(position);
        return new WebFragment.Builder().setUrl(item.getUrl()).setType(item.getType())
                .setBottomTabNumber(bottomTabNumber).build();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getTitle();
    }
}
