/*
 * Menu entry that passes each tap to MainService.togglePause and leaves the menu open, unlike the
 * exit and user-event entries.
 */
package com.nx.main.service;

import com.nx.main.libarary.menu.MenuItem;

class PauseMenuItem extends MenuItem {
    final MainService service;

    PauseMenuItem(MainService mainService, int itemId) {
        super(itemId);
        this.service = mainService;
    }

    @Override
    public void invoke() {
        this.service.togglePause();
    }
}
