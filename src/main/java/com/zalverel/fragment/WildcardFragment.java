/*
 * Hosts a tab strip over a pager of endpoint pages. The argument "type" chooses the list:
 * "horizontal" takes the app-wide horizontal navigation, and any other value takes the items of
 * the bottom navigation tab at "tab_id". Every page is kept in memory, and selecting a category
 * page is reported to EventsTracker. A "click_home_screen" local broadcast, received between
 * onViewCreated and onDestroyView, moves the pager back to its first page.
 */
package com.zalverel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalverel.activity.EndpointPagerAdapter;
import com.zalverel.config.BottomNavigation;
import com.zalverel.config.Config;
import com.zalverel.config.model.Navigation;
import com.zalverel.config.type.NavigationType;
import com.zalverel.tools.EventsTracker;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.views.HomePageViewPager;
import com.ncvnews.app.android.R;

import java.util.ArrayList;

public class WildcardFragment extends Fragment {



    private ArrayList<Navigation> tabs;

    private HomePageViewPager viewPager;

    private Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wildcard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Kept in a field so onDestroyView unregisters from the same manager.
        context = getContext();

        if (getArguments() != null) {
            String type = getArguments().getString("type");
            if (type != null && type.equals("horizontal")) {
                tabs = Config.instance().getHorizontalNavigation();
            } else {
                // Bundle.getInt returns 0 when "tab_id" is absent, so the first bottom tab's items
                // are used.
                int tab_id = getArguments().getInt("tab_id");
                tabs = BottomNavigation.instance().getTabs().get(tab_id).getItems();
            }
        }


        if (context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(clickingHomeScreenReceiver, new IntentFilter("click_home_screen"));
        }

        init(view);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(clickingHomeScreenReceiver);
        super.onDestroyView();
    }

    private void init(View view) {

        viewPager = view.findViewById(R.id.homepage_pager);

        TabLayout tabLayout = view.findViewById(R.id.sliding_tabs);

        int barColor = ToolbarUtils.getBackgroundColor();

        // A colour of 0 leaves the layout's own tab background.
        if (barColor != 0) {
            tabLayout.setBackgroundColor(barColor);
        }
        if (SettingsUtils.isActionBarTextDark()) {
            // With dark action-bar text, normal and selected tabs get the same gray, along with
            // the indicator.
            tabLayout.setTabTextColors(Color.GRAY, Color.GRAY);
            tabLayout.setSelectedTabIndicatorColor(Color.GRAY);
        }
        EndpointPagerAdapter adapter = new EndpointPagerAdapter(getChildFragmentManager(), tabs);

        viewPager.enabled = true;
        // An offscreen limit equal to the page count keeps every page's fragment alive, so swiping
        // back does not rebuild its web view.
        viewPager.setOffscreenPageLimit(tabs.size());
        viewPager.setAdapter(adapter);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {

                Navigation navigation = tabs.get(position);
                // Only CATEGORY pages are reported when selected; other types are not tracked.
                if (navigation.getType() == NavigationType.CATEGORY) {
                    EventsTracker.getTracker().trackListOpen(navigation);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });


        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setSmoothScrollingEnabled(true);
        // Builds one tab per adapter page and keeps tab and pager selection in step.
        tabLayout.setupWithViewPager(viewPager);

        // a single page needs no tab strip
        if (tabs != null && tabs.size() < 2) {
            tabLayout.setVisibility(View.GONE);
        }
    }


    private final BroadcastReceiver clickingHomeScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // viewPager is set in init, which runs in the same onViewCreated call that registers
            // this receiver.
            viewPager.setCurrentItem(0);
        }
    };

}
