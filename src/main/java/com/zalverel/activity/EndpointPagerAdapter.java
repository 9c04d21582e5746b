package com.zalverel.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalverel.config.model.Navigation;
import com.zalverel.fragment.WebFragment;

import java.util.ArrayList;

/** One WebFragment a navigation item, titled by the item. */
public class EndpointPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Navigation> items;

    public EndpointPagerAdapter(FragmentManager fm, ArrayList<Navigation> items) {
        super(fm);
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        Navigation item = items.get(position);
        return new WebFragment.Builder().setUrl(item.getUrl()).setType(item.getType()).build();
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
