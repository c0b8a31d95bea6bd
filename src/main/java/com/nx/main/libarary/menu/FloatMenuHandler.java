/*
 * Handler on the looper of the thread that builds the menu; message 0x01, queued by
 * scheduleAutoHide, triggers onAutoHide, and other codes are ignored.
 */
package com.nx.main.libarary.menu;

import android.os.Handler;
import android.os.Message;

class FloatMenuHandler extends Handler
{
    final FloatMenu menu;

    FloatMenuHandler(FloatMenu menu)
    {
        super();
        this.menu = menu;
    }

    @Override
    public void handleMessage(Message msg)
    {
        if (msg.what == 0x01) {
            menu.onAutoHide();
        }
    }
}
