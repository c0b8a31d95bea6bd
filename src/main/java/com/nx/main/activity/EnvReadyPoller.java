package com.nx.main.activity;

import com.nx.assist.AssistUtils;

/**
 * Waits until the assist service is ready and the core is running, then starts the main flow.
 */
class EnvReadyPoller implements Runnable {
    final EnvInitTask owner;

    EnvReadyPoller(EnvInitTask owner) {
        this.owner = owner;
    }

    public void run() {
        // If assist is not ready, nothing is reposted and polling stops for good.
        if (AssistUtils.isAssistReady(this.owner.activity)) {
            if (AssistUtils.isCoreRunning(this.owner.activity)) {
                this.owner.activity.showLog("环境初始化完成开始启动", false, true);
                this.owner.activity.startMainFlow();
                return;
            }
            // Core not running yet; checks again in one second.
            this.owner.activity.handler.postDelayed(this, 1000);
        }
    }
}
