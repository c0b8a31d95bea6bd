/*
 * Handles the cancel button of the update dialog: it closes the dialog, then runs the manager's
 * failure path.
 */
package com.nx.main.utils;

import android.view.View;

class CancelUpdateListener implements View.OnClickListener {
    final UpdateManager owner;

    CancelUpdateListener(UpdateManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
        owner.notifyFailure();
    }
}
