/*
 * Delays startScript until MainService has a worker handler, checking again every 200 ms on the
 * main handler with no limit on retries.
 */
package com.nx.main.service;

class StartWhenReadyRunnable implements Runnable {
    final MainService service;

    StartWhenReadyRunnable(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public void run() {
        if (this.service.workerHandler == null) {
            this.service.mainHandler.postDelayed(this, 200L);
        } else {
            this.service.startScript();
        }
    }
}
