/*
 * Menu entry that dismisses the menu and, only while MainService reports a script running, sends
 * user event 0 to the native assist layer. When no script is running, the tap just closes the
 * menu.
 */
package com.nx.main.service;

import com.nx.assist.AssistNative;
import com.nx.main.libarary.menu.MenuItem;

class UserEventMenuItem extends MenuItem {
    final MainService service;

    UserEventMenuItem(MainService mainService, int itemId) {
        super(itemId);
        this.service = mainService;
    }

    @Override
    public void invoke() {
        this.service.menuController.dismissMenu();
        if (this.service.scriptRunning) {
            AssistNative.onUserEvent(0);
        }
    }
}
