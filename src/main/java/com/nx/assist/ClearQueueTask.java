/*
 * Runs on the handler thread when a session ends. It clears the begin flag, then wakes every
 * request still waiting. For each request whose window is still attached, it first reads the form
 * values as an action-1 JSON result and removes the window.
 */
package com.nx.assist;

import android.widget.LinearLayout;

import com.nx.assist.ui.UI;
import com.xingchenguoji102622048.R;

import java.util.Iterator;
import java.util.Map;

class ClearQueueTask implements Runnable {

    final UIMgr manager;

    ClearQueueTask(UIMgr manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Holding the queue lock keeps showUI from adding or removing requests while this loop
        // walks the map.
        synchronized (this.manager.queue) {
            this.manager.bBegin = false;
            Iterator<Map.Entry<UIMgr.UIRequest, Integer>> it = this.manager.queue.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UIMgr.UIRequest, Integer> queueEntry = it.next();
                UIMgr.UIRequest oUIRequest = queueEntry.getKey();
                synchronized (oUIRequest) {
                    if (oUIRequest.layout != null) {
                        if (oUIRequest.layout.getParent() != null) {
                            oUIRequest.result = UIMgr.readConfigJson(1, (UI) ((LinearLayout) oUIRequest.layout.findViewById(R.id.contain)).getChildAt(0).getTag());
                            this.manager.mWindowManager.removeView(oUIRequest.layout);
                        }
                    }
                    // Done is set for every entry, shown or not, so no showUI caller stays blocked
                    // in wait.
                    oUIRequest.done = true;
                    oUIRequest.notify();
                }
            }
        }
    }
}
