/*
 * Runnable that shows a long toast saying root access failed and asking the user to root the
 * device; any exception from showing it is ignored.
 */
package com.nx.main.utils;

import android.widget.Toast;

final class RootFailToast implements Runnable {
    RootFailToast() { }

    @Override
    public void run() {
        try {
            Toast.makeText(AppInitializer.context, "获取root权限失败，请先root设备", Toast.LENGTH_LONG).show();
        } catch (Exception ignored) { }
    }
}
