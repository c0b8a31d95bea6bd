/*
 * One-shot global layout listener that starts the menu's deferred expand or collapse once the view
 * has a size, then unregisters itself so later layouts do not start it again.
 */
package com.nx.main.libarary.menu;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final FloatMenu menu;
    final int duration;

    LayoutListener(FloatMenu menu, int duration)
    {
        this.menu = menu;
        this.duration = duration;
    }

    @Override
    public void onGlobalLayout()
    {
        // UI布局完毕才开始动画
        menu.menuLayout.expandOrCollapse(menu.gravityCase, duration);
        menu.removeLayoutListener(this);
    }
}
