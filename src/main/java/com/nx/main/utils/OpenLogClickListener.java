package com.nx.main.utils;

import android.view.View;

/**
 * Opens the log window of the settings view.
 */
class OpenLogClickListener implements View.OnClickListener {
    final SettingsViewHolder owner;

    OpenLogClickListener(SettingsViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // logWindow is read at click time, not when the listener is made.
        owner.logWindow.show();
    }
}
