package com.nx.main.activity;

import com.nx.main.utils.UpdateManager;

/**
 * Checks for an update; the callback continues startup when that check fails.
 */
class UpdateCheckTask implements Runnable {
    final SplashActivity activity;

    UpdateCheckTask(SplashActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Each run makes a new callback, whose onFailure continues startup.
        UpdateManager.getInstance().checkUpdate(this.activity, new ContinueStartCallback(this));
    }
}
