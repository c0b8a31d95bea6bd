/*
 * Key listener that asks the controller to dismiss the menu on Back; only the down event is
 * consumed, so the matching up event and all other keys pass on.
 */
package com.nx.main.libarary.menu;

import android.view.KeyEvent;
import android.view.View;

class FloatMenuKeyListener implements View.OnKeyListener
{
    final FloatMenu menu;

    FloatMenuKeyListener(FloatMenu menu)
    {
        this.menu = menu;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            menu.config.dismissMenu();
            return true;
        }
        return false;
    }
}
