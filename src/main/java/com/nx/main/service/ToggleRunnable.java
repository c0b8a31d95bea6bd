/*
 * Calls showFloatMenu with its visible flag, false, 1.0 and 0.5. With visible false this matches
 * what MainHandler does for message 259.
 */
package com.nx.main.service;

class ToggleRunnable implements Runnable {
    final MainService service;
    final boolean visible;

    ToggleRunnable(MainService mainService, boolean visible) {
        this.service = mainService;
        this.visible = visible;
    }

    @Override
    public void run() {
        this.service.showFloatMenu(this.visible, false, 1.0f, 0.5f);
    }
}
