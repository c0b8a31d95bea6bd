package com.nx.assist;

import android.content.Context;
import android.view.WindowManager;

/**
 * Fetches the WindowManager on the main thread, where UIMgr adds and removes its windows.
 */
class WindowManagerInitTask implements Runnable {
    final UIMgr manager;

    WindowManagerInitTask(UIMgr manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // isUiReady stays false until the main thread has run this.
        this.manager.mWindowManager = (WindowManager) this.manager.context.getSystemService(Context.WINDOW_SERVICE);
    }
}
