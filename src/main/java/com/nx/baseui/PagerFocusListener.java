/*
 * Page-change listener for a tab pager: when a page is selected it makes the tab strip focusable,
 * including in touch mode, and requests focus for that strip's pager. Scroll callbacks do nothing.
 */
package com.nx.baseui;

import android.support.v4.view.ViewPager;

class PagerFocusListener implements ViewPager.OnPageChangeListener {
    
    final FloatWindow owner;
   
    final SlidingTabLayout tabLayout;

    PagerFocusListener(FloatWindow floatWindow,
            SlidingTabLayout layout) {
        super();
        this.owner = floatWindow;
        this.tabLayout = layout;
    }

    @Override
    public void onPageSelected(int value) {
        tabLayout.setFocusable(true);
        tabLayout.setFocusableInTouchMode(true);
        tabLayout.getViewPager().requestFocus();
    }

    @Override
    public void onPageScrolled(int position, float xoffset, int xoffsetpixel) {

    }

    @Override
    public void onPageScrollStateChanged(int value) {

    }

}
