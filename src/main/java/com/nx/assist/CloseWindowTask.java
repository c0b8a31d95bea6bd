/*
 * Closes one floating window on the handler thread. It drops the window from the map by pointer,
 * optionally saves its settings and fires its close event. It then removes the view and hands the
 * waiting showUI caller an action-2 JSON result.
 */
package com.nx.assist;

import com.nx.assist.ui.UI;
import com.nx.assist.ui.WindowUI;

class CloseWindowTask implements Runnable{
    final UIMgr manager;
    final long ptr;
    final boolean saveConfig;

    CloseWindowTask(UIMgr m, long p, boolean save){
        this.manager = m;
        this.ptr = p;
        this.saveConfig = save;
    }
    @Override
    public void run() {
        synchronized (this.manager.queue){
            try {
                WindowUI ui = this.manager.mUIMap.get(this.ptr);
                if (ui != null) {
                    // Removing the entry first means a second close for the same pointer finds
                    // nothing and does nothing.
                    this.manager.mUIMap.remove(ui.getPtr());
                    if(this.saveConfig){
                        ui.saveConfig();
                    }
                    ui.notfiyOnCloseEvent();
                    UI oUI = (UI) ui.getTag();
                    UIMgr.UIRequest data = (UIMgr.UIRequest) ui.getData();
                    String cfg = UIMgr.readConfigJson(2, oUI);
                    synchronized (data){
                        data.result = cfg;
                        this.manager.mWindowManager.removeView(data.layout);
                        data.done = true;
                        data.notify();
                    }
                }
            }
            catch (Exception err) {
            }
        }
    }
}
