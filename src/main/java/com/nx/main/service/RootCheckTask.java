/*
 * Polls every 500 ms on the service's worker handler until the assist layer is ready. If no script
 * is running at that moment, it sends message 261 to the message handler, and then it stops
 * polling.
 */
package com.nx.main.service;

import com.nx.assist.AssistUtils;

class RootCheckTask implements Runnable {
    final MainService service;

    RootCheckTask(MainService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (AssistUtils.isAssistReady()) {
            if (!this.service.scriptRunning) {
                this.service.msgHandler
                        .obtainMessage(261).sendToTarget();
            }
            return;
        }
        this.service.workerHandler.postDelayed(this, 500L);
    }
}
