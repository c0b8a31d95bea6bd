package com.nx.main.activity;

import android.view.View;

import com.nx.main.utils.AppInitializer;

/**
 * Hides the retry button, shows the wait panel and sends message 257 to the shared app handler.
 */
class RetryClickListener implements View.OnClickListener {
    final MainActivity activity;

    RetryClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.retryButton.setVisibility(View.GONE);
        this.activity.waitPanel.setVisibility(View.VISIBLE);
        AppInitializer.getHandler().obtainMessage(257).sendToTarget();
    }
}
