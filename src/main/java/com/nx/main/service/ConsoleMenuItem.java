/*
 * Menu entry that, when invoked, first dismisses the service's float menu and then asks the native
 * assist layer to show its console.
 */
package com.nx.main.service;

import com.nx.assist.AssistNative;
import com.nx.main.libarary.menu.MenuItem;

class ConsoleMenuItem extends MenuItem {
    final MainService service;

    ConsoleMenuItem(MainService service, int iconResId) {
        super(iconResId);
        this.service = service;
    }

    @Override
    public void invoke() {
        this.service.menuController.dismissMenu();
        AssistNative.showConsole(true);
    }
}
