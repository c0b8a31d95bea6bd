/*
 * Menu entry that calls toggleScript(false) and closes the menu only when that call returns true.
 * A refused toggle leaves the menu open.
 */
package com.nx.main.service;

import com.nx.main.libarary.menu.MenuItem;

class StartStopMenuItem extends MenuItem {
    final MainService service;

    StartStopMenuItem(MainService mainService, int itemId) {
        super(itemId);
        this.service = mainService;
    }

    @Override
    public void invoke() {
        if (this.service.toggleScript(false)) {
            this.service.menuController.dismissMenu();
        }
    }
}
