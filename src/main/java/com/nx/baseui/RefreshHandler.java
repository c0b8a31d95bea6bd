/*
 * Handler tied to one FloatWindow: a message whose what is 256 invalidates the window's user
 * layout, and any other message is ignored.
 */
package com.nx.baseui;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
    
    final FloatWindow owner;
    
    RefreshHandler(FloatWindow floatWindow) {
        super();
        this.owner = floatWindow;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 256){
                owner.userLayout.invalidate();
        }
    }
}
