package com.nx.assist;

import android.util.Log;
import android.widget.LinearLayout;

/**
 * Shows a window on the main thread. If it cannot be shown, the caller waiting in showUI is
 * released with a null result.
 */
class ShowWindowTask implements Runnable {
    final UIMgr manager;
    final int x, y, w, h;
    final UIMgr.UIRequest request;
    final LinearLayout layout;

    ShowWindowTask(UIMgr manager, int x, int y, int w, int h, UIMgr.UIRequest request, LinearLayout layout) {
        this.manager = manager;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.request = request;
        this.layout = layout;
    }

    @Override
    public void run() {
        try {
            this.manager.show(this.x, this.y, this.w, this.h, this.request, this.layout);
        } catch (Exception e) {
            Log.i("NX", "showUI err:" + e);
            // notify needs this monitor. done is set before notify so a waiter that checks late
            // still sees the request finished and does not block forever.
            synchronized (this.request) {
                this.request.done = true;
                this.request.notify();
            }
        }
    }
}
