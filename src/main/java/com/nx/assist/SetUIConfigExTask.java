package com.nx.assist;

import com.nx.assist.ui.WindowUI;

/**
 * Applies an {"id":{"width":..,"value":..}} config on the main thread; an unknown window id is
 * ignored.
 */
class SetUIConfigExTask implements Runnable {
    final UIMgr manager;
    final int id;
    final String config;

    SetUIConfigExTask(UIMgr manager, int id, String config) {
        this.manager = manager;
        this.id = id;
        this.config = config;
    }

    @Override
    public void run() {
        // Holds the manager's queue lock so mUIMap cannot change while the window is looked up and
        // configured.
        synchronized (this.manager.queue) {
            // The map is keyed by long, so the int id is widened.
            WindowUI ui = this.manager.mUIMap.get((long) this.id);
            if (ui != null) {
                ui.setUIConfigByJsonEx(this.config);
            }
        }
    }
}
