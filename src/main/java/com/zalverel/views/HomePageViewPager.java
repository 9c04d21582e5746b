/*
 * Gates both touch paths on the public enabled field, which is checked on every event.
 */
package com.zalverel.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be turned off. */
public class HomePageViewPager extends ViewPager {
    public boolean enabled = true;

    public HomePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves touches to the child pages, so they keep working while
        // paging is off.
        return enabled && super.onInterceptTouchEvent(ev);
    }
}
