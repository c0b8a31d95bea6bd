/*
 * Shows loaded log text in the log window on the thread that runs it: it fills the editor, hides
 * the tip view, reveals the editor and clears the window's loadThread reference.
 */
package com.nx.main.utils;

import android.view.View;

class UpdateStatusTask implements Runnable {
    final LogWindow owner;
    final String text;

    UpdateStatusTask(LogWindow owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run() {
        owner.logEditText.setText(text);
        owner.tipView.setVisibility(View.GONE);
        owner.logEditText.setVisibility(View.VISIBLE);
        // Clearing loadThread marks the load as finished for any code that checks the field.
        owner.loadThread = null;
    }
}
