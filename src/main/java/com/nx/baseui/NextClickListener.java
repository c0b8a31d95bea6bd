package com.nx.baseui;

import android.view.View;

/**
 * Forwards next clicks to whatever confirm listener the owner holds at click time.
 */
class NextClickListener implements View.OnClickListener {

    final FloatWindow owner;

    NextClickListener(FloatWindow floatWindow) {
        this.owner = floatWindow;
    }

    @Override
    public void onClick(View v) {
        // Read at click time, so a listener set later still gets clicks; while it is null, clicks
        // are ignored.
        if (owner.confirmListener != null)
            owner.confirmListener.onClick(v);
    }
}
