package com.nx.main.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Restores the retry button on message 256, reversing what RetryClickListener does.
 */
class MainHandler extends Handler {
    final MainActivity activity;

    MainHandler(MainActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        if (msg.what == 256) {
            // 0 is View.VISIBLE and 8 is View.GONE.
            this.activity.retryButton.setVisibility(0);
            this.activity.waitPanel.setVisibility(8);
        }
    }
}
