/*
 * Forwards clicks on the window's exit button to its current exitListener, read at click time; a
 * null listener makes the click do nothing.
 */
package com.nx.baseui;

import android.view.View;

class ExitClickForwarder implements View.OnClickListener {
    
    final FloatWindow owner;
    
    ExitClickForwarder(FloatWindow floatWindow) {
        this.owner = floatWindow;
    }

    @Override
    public void onClick(View v) {
        if(owner.exitListener != null)
            owner.exitListener.onClick(v);
    }
}
