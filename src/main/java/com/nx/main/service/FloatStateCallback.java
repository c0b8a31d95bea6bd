/*
 * When the float menu controller reports a hide, logs whether its panel is visible and, if it is,
 * dismisses the menu so the panel does not stay open.
 */
package com.nx.main.service;

import android.util.Log;

import com.nx.main.floating.FloatMenuController;

class FloatStateCallback implements FloatMenuController.OnHideListener {
    final MainService service;

    FloatStateCallback(MainService service) {
        this.service = service;
    }

    @Override
    public void onHide() {
        Log.i("NX", "float:" + this.service.menuController.isPanelVisible());
        if (this.service.menuController.isPanelVisible()) {
            this.service.menuController.dismissMenu();
        }
    }
}
