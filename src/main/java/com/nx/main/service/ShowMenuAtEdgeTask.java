/*
 * Deferred call that shows the service's float menu with the fixed arguments true, true and 1.0,
 * plus the float value stored at construction.
 */
package com.nx.main.service;

class ShowMenuAtEdgeTask implements Runnable {
    final MainService service;
    final float value;

    ShowMenuAtEdgeTask(MainService service, float value) {
        this.service = service;
        this.value   = value;
    }

    @Override
    public void run() {
        this.service.showFloatMenu(true, true, 1.0f, this.value);
    }
}
