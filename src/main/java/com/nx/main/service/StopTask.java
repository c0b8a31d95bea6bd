package com.nx.main.service;

import com.nx.assist.AssistNative;

class StopTask implements Runnable {
    final MainService service;
    final boolean keepAwake;

    StopTask(MainService mainService, boolean keepAwake) {
        this.service = mainService;
        this.keepAwake = keepAwake;
    }

    @Override
    public void run() {
        AssistNative.stop();
        if (!keepAwake) {
            try {
                this.service.loadSemaphore.acquire();
            } catch (Exception exception) {
            }
        }
        this.service.loadThread = null;
    }
}
