/*
 * Runnable that calls the service's toggleScript with true, for posting to a handler or thread.
 */
package com.nx.main.service;

class ToggleScriptTask implements Runnable {
    final MainService service;

    ToggleScriptTask(MainService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.toggleScript(true);
    }
}
