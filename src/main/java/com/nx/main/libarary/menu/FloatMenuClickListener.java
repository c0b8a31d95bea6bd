/*
 * Icon click listener; it calls onAutoHide, which clears the pending timer and collapses only an
 * expanded menu.
 */
package com.nx.main.libarary.menu;

import android.view.View;

class FloatMenuClickListener implements View.OnClickListener
{
    final FloatMenu menu ;

    FloatMenuClickListener(FloatMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public void onClick(View view)
    {
        menu.onAutoHide();
    }
}
