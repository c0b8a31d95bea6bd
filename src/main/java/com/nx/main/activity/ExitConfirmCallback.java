package com.nx.main.activity;

import com.nx.main.utils.AppInitializer;
import com.nx.main.utils.ConfirmDialog;

/**
 * Exits only on confirmation: unbinds before stopping, so the bound connection does not keep the
 * service alive.
 */
class ExitConfirmCallback implements ConfirmDialog.ConfirmCallback {
    final MainActivity activity;

    ExitConfirmCallback(MainActivity activity) {
        this.activity = activity;
    }

    public void onResult(boolean confirmed) {
        if (confirmed) {
            this.activity.unbindMainService();
            this.activity.stopService(this.activity.serviceIntent);
            // Clears the active flag before finishing so other screens no longer see the app as
            // running.
            AppInitializer.setActive(this.activity, false);
            this.activity.finish();
        }
    }
}
