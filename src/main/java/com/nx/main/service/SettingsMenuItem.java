package com.nx.main.service;

import com.nx.main.libarary.menu.MenuItem;

/**
 * Opens the settings window and collapses the float menu.
 */
class SettingsMenuItem extends MenuItem {
    final MainService service;

    SettingsMenuItem(MainService service, int iconResId) {
        super(iconResId);
        this.service = service;
    }

    @Override
    public void invoke() {
        this.service.floatingWindow.show();
        this.service.menuController.dismissMenu();
    }
}
