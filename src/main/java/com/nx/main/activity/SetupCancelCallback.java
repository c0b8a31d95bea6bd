package com.nx.main.activity;

import com.nx.assist.UICallback;

/**
 * Either answer marks setup as cancelled, so onResume checks the environment again.
 */
class SetupCancelCallback implements UICallback {
    final SplashActivity activity;

    SetupCancelCallback(SplashActivity activity) {
        this.activity = activity;
    }

    public void onConfirm() {
        this.activity.setupCancelled = true;
    }

    public void onCancel() {
        this.activity.setupCancelled = true;
    }
}
