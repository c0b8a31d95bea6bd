/*
 * Posted to the handler to change one attribute of a control in a shown window, looked up by
 * window pointer under the queue lock.
 */
package com.nx.assist;

import com.nx.assist.ui.WindowUI;

class SetUIValueTask implements Runnable {

    final UIMgr manager;

    final int id;
    final String name;
    final String attr;
    final String value;
    final int index;

    SetUIValueTask(UIMgr manager,int id, String name, String attr, String value,int index) {
        this.manager = manager;
        this.id = id;
        this.name = name;
        this.attr = attr;
        this.value = value;
        this.index = index;
    }

    @Override
    public void run() {
        synchronized (this.manager.queue) {
            try {
                // The int id is widened to long to match the map's keys; a missing window or any
                // exception is ignored.
                WindowUI ui = this.manager.mUIMap.get((long) this.id);

                if (ui != null) {
                    ui.setUIValue(this.name, this.attr, this.value, this.index);
                }
            } catch (Exception e) {
            }
        }
    }
}
