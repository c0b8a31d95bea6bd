/*
 * Click listener that hides its LogWindow and holds no other state.
 */
package com.nx.main.utils;

import android.view.View;

class CloseLogClickListener implements View.OnClickListener {
    final LogWindow target;

    CloseLogClickListener(LogWindow logWindow) {
        target = logWindow;
    }

    @Override
    public void onClick(View view) {
        target.hide();
    }
}
