/*
 * Dismisses the float menu when message 1 arrives and AppInitializer says the service should auto
 * start. Every other message gets only the base Handler behaviour.
 */
package com.nx.main.service;

import android.os.Handler;
import android.os.Message;

import com.nx.main.utils.AppInitializer;

class UiHandler extends Handler {
    final MainService service;

    UiHandler(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 1 && AppInitializer.shouldAutoStart(this.service)) {
            this.service.menuController.dismissMenu();
        }
    }
}
