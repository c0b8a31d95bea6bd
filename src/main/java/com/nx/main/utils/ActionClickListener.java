package com.nx.main.utils;

import android.view.View;

/**
 * Hides the log window when clicked.
 */
class ActionClickListener implements View.OnClickListener {
    final LogWindow target;

    ActionClickListener(LogWindow logWindow) {
        target = logWindow;
    }

    @Override
    public void onClick(View view) {
        target.hide();
    }
}
