/*
 * Moves a CircleIndicator's highlighted dot when its ViewPager selects a new page, and ignores
 * scroll callbacks. On each selection it first finishes any running select or unselect animation.
 * It then gives the previously selected dot the unselected background and the unselect animation,
 * and gives the new dot the selected background and the select animation. Finally it stores the
 * page in lastPosition so the next change knows which dot to release.
 */
package com.nx.baseui;

import android.support.v4.view.ViewPager;
import android.view.View;

class IndicatorPageListener implements ViewPager.OnPageChangeListener {

    final CircleIndicator circleIndicator;

    IndicatorPageListener(CircleIndicator i) {
        circleIndicator = i;
    }

    public void onPageScrollStateChanged(int pageState) {
    }

    public void onPageScrolled(int pageIndex, float pageOffset, int pageOffsetPixels) {
    }

    public void onPageSelected(int pageIndex) {
        // With no adapter or zero pages there are no dots to change, so lastPosition is left as it
        // was.
        if(circleIndicator.viewPager.getAdapter() == null || circleIndicator.viewPager.getAdapter().getCount() <= 0){
            return;
        }
        // The same two animator objects are retargeted below, so a running one is ended first to
        // put its old target in its final state before the target switches.
        if(circleIndicator.unselectAnimator.isRunning()){
            circleIndicator.unselectAnimator.end();
            circleIndicator.unselectAnimator.cancel();
        }
        if(circleIndicator.selectAnimator.isRunning()){
            circleIndicator.selectAnimator.end();
            circleIndicator.selectAnimator.cancel();
        }
        //被选中的顶掉原来选中的
        if(circleIndicator.lastPosition >= 0){
            // getChildAt returns null for an index with no child, and the null check then skips
            // the old dot.
            View unSelectedIndicatorView = circleIndicator.getChildAt(circleIndicator.lastPosition);
            if(unSelectedIndicatorView != null){
                unSelectedIndicatorView.setBackgroundResource(circleIndicator.unselectedBackgroundResId);
                circleIndicator.unselectAnimator.setTarget(unSelectedIndicatorView);
                circleIndicator.unselectAnimator.start();
            }
        }

        View CurrentIndicatorView = circleIndicator.getChildAt(pageIndex);
        if(CurrentIndicatorView != null){
            CurrentIndicatorView.setBackgroundResource(circleIndicator.selectedBackgroundResId);
            circleIndicator.selectAnimator.setTarget(CurrentIndicatorView);
            circleIndicator.selectAnimator.start();
        }
        // Example: going from page 2 to page 3 releases child 2, highlights child 3 and stores 3.
        circleIndicator.lastPosition = pageIndex;
    }
}
