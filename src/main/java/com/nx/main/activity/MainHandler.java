package com.nx.main.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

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
            this.activity.retryButton.setVisibility(View.VISIBLE);
            this.activity.waitPanel.setVisibility(View.GONE);
        }
    }
}
