package com.nx.main.service;

/**
 * Polls every 200 ms until the worker looper exists, then stops the script.
 */
class StopWhenReadyRunnable implements Runnable {
    final MainService service;

    StopWhenReadyRunnable(MainService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (this.service.workerHandler == null) {
            this.service.mainHandler.postDelayed(this, 200);
        } else {
            this.service.stopScript();
        }
    }
}
