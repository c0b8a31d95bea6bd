/*
 * Hides the floating window when the back key reaches the view it watches.
 */
package com.nx.main.utils;

import android.view.KeyEvent;
import android.view.View;

class FloatingBackKeyListener implements View.OnKeyListener {
    final FloatingWindow listener;

    FloatingBackKeyListener(FloatingWindow listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            listener.hide();
        }
        // Returning false leaves the event unconsumed, so other handlers still receive the key
        // after the window is hidden.
        return false;
    }
}
