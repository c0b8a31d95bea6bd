/*
 * Runnable wrapper that calls the service's stopScript when it is posted or run.
 */
package com.nx.main.service;

class StopScriptTask implements Runnable {
    final MainService service;

    StopScriptTask(MainService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.stopScript();
    }
}
