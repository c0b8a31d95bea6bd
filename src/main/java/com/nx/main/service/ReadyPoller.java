/*
 * Polls once a second on MainService's main handler. It stops for good as soon as the assist
 * service is inactive or its UI reports ready, and takes no other action.
 */
package com.nx.main.service;

import com.nx.assist.AssistUtils;

class ReadyPoller implements Runnable {
    final MainService service;

    ReadyPoller(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public void run() {
        if (!AssistUtils.isServiceActive(this.service)) {
            return;
        }
        if (AssistUtils.isUiReady(this.service)) {
            return;
        }
        this.service.mainHandler.postDelayed(this, 1000L);
    }
}
