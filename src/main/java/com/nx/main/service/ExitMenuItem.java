/*
 * Menu entry that dismisses the menu and then sends message code 258 to the handler from
 * AppInitializer.getUiHandler. The catch ignores any failure, including having no handler to send
 * to.
 */
package com.nx.main.service;

import com.nx.main.libarary.menu.MenuItem;
import com.nx.main.utils.AppInitializer;

class ExitMenuItem extends MenuItem {
    final MainService service;

    ExitMenuItem(MainService mainService, int itemId) {
        super(itemId);
        this.service = mainService;
    }

    @Override
    public void invoke() {
        this.service.menuController.dismissMenu();
        try {
            AppInitializer.getUiHandler().obtainMessage(258).sendToTarget();
        } catch (Exception exception) {
        }
    }
}
