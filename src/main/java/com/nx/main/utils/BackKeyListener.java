/*
 * Key listener for the log window that hides it when Back arrives; returning false leaves the
 * event unconsumed.
 */
package com.nx.main.utils;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final LogWindow owner;

    BackKeyListener(LogWindow owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.owner.hide();
        }
        return false;
    }
}
