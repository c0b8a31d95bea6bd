/*
 * Maps message codes to MainService actions: 257 checks for updates, 258 shows a message box, 259
 * and 260 call showFloatMenu with both flags false or both true, and 261 starts the script. Any
 * other code is ignored.
 */
package com.nx.main.service;

import android.os.Handler;
import android.os.Message;

class MainHandler extends Handler {
    final MainService service;

    MainHandler(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 257) {
            this.service.checkUpdate();
        } else if (message.what == 258) {
            this.service.messageBox.showMessage("\u662f\u5426\u9000\u51fa\u5f53\u524d\u5e94\u7528\uff1f");
        } else if (message.what == 259) {
            this.service.showFloatMenu(false, false, 1.0f, 0.5f);
        } else if (message.what == 260) {
            this.service.showFloatMenu(true, true, 1.0f, 0.5f);
        } else if (message.what == 261) {
            this.service.startScript();
        }
    }
}
