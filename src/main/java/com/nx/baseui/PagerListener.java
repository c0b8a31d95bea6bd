package com.nx.baseui;

import android.support.v4.view.ViewPager;

/**
 * Lets the pager height follow the selected tab, then hands every event on to the tab layout's
 * previous listener (the pager keeps only one listener, which the tab layout takes).
 */
class PagerListener implements ViewPager.OnPageChangeListener {

    final FloatWindow owner;

    final ViewPagerEx viewPager;

    final ViewPager.OnPageChangeListener next;

    PagerListener(FloatWindow floatWindow, ViewPagerEx pager, ViewPager.OnPageChangeListener next) {
        this.owner = floatWindow;
        this.viewPager = pager;
        this.next = next;
    }

    @Override
    public void onPageSelected(int position) {
        // Updated before next is called, so the tab layout's handler already sees the pager at the
        // new position.
        viewPager.setCurrentPosition(position);
        if (next != null) next.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // When next is null, events stop here.
        if (next != null) next.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (next != null) next.onPageScrollStateChanged(state);
    }
}
