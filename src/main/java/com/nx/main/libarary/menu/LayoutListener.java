package com.nx.main.libarary.menu;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final FloatMenu menu;
    final int position;

    LayoutListener(FloatMenu menu, int pos)
    {
        this.menu = menu;
        position = pos;
    }

    @Override
    public void onGlobalLayout()
    {
        // UI布局完毕才开始动画
        menu.menuLayout.expandOrCollapse(menu.gravityCase, position);
        // Removed after the first call so the animation starts once rather than on every later
        // layout pass.
        menu.removeLayoutListener(this);
    }
}
