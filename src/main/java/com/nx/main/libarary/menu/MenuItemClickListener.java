/*
 * Click listener for one item view; it runs the item's action only when the fan is not animating,
 * so taps during an expand or collapse are dropped.
 */
package com.nx.main.libarary.menu;

import android.view.View;

class MenuItemClickListener implements View.OnClickListener
{
    final FloatMenu menu;
    final MenuItem item;

    MenuItemClickListener(FloatMenu menu, MenuItem item)
    {
        this.menu = menu;
        this.item = item;
    }

    @Override
    public void onClick(View view)
    {
        // ignored while animating
        if (!menu.menuLayout.isAnimating()) {
            item.invoke();
        }
    }
}
