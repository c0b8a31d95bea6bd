package com.nx.main.service;

import com.nx.main.libarary.menu.MenuItem;

class StopMenuItem extends MenuItem {
    final MainService service;

    StopMenuItem(MainService mainService, int itemId) {
        super(itemId);
        this.service = mainService;
    }

    @Override
    public void invoke() {
        this.service.togglePause();
    }
}
