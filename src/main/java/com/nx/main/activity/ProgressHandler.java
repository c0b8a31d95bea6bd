package com.nx.main.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Applies arg1 to the progress bar; errors are swallowed because the bar may not be set up yet.
 */
class ProgressHandler extends Handler {
    final SplashActivity activity;

    ProgressHandler(SplashActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        int progress = msg.arg1;
        try {
            this.activity.progressBar.setProgress(progress);
        } catch (Exception e) {
        }
    }
}
