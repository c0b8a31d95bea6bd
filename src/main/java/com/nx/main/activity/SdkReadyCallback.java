package com.nx.main.activity;

import com.nx.sdk.AdManager;

/**
 * Hands control back to the splash screen once the ad finishes.
 */
class SdkReadyCallback implements AdManager.AdCallback {
    final SplashActivity activity;

    SdkReadyCallback(SplashActivity activity) {
        this.activity = activity;
    }

    public void onFinish() {
        this.activity.onSdkReady();
    }
}
