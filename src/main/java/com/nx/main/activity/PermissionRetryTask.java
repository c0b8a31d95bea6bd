package com.nx.main.activity;

import com.nx.main.utils.PermissionManager;

/**
 * Polls every 500 ms until the splash screen is resumed and permissions are held, then reruns the
 * check.
 */
class PermissionRetryTask implements Runnable {
    final SplashActivity activity;

    PermissionRetryTask(SplashActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (this.activity.resumed && PermissionManager.getInstance().hasPermissions(this.activity)) {
            this.activity.checkPermissions();
        } else {
            // Reposts itself with no limit, so it keeps polling while the activity stays paused.
            this.activity.handler.postDelayed(this, 500);
        }
    }
}
