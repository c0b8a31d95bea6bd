package com.nx.assist;

import com.nx.assist.ui.WindowUI;

/**
 * Applies a flat {"id":"value"} config on the main thread; an unknown window id is ignored.
 */
class UiConfigTask implements Runnable {
    final UIMgr manager;
    final int id;
    final String config;

    UiConfigTask(UIMgr manager, int id, String config) {
        this.manager = manager;
        this.id = id;
        this.config = config;
    }

    @Override
    public void run() {
        // Holds the manager's queue lock so mUIMap cannot change during the lookup and update.
        synchronized (this.manager.queue) {
            WindowUI ui = this.manager.mUIMap.get((long) this.id);
            if (ui != null) {
                ui.setUIConfigByJson(this.config);
            }
        }
    }
}
