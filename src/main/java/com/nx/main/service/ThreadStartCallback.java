/*
 * Reacts to the update check. On a loaded script it starts a new thread that runs the service
 * itself and keeps it in scriptThread. On failure it posts message 256 to the app's main handler.
 */
package com.nx.main.service;

import android.os.Handler;

import com.nx.main.utils.AppInitializer;
import com.nx.main.utils.UpdateChecker;

class ThreadStartCallback implements UpdateChecker.UpdateCheckCallback {
    final MainService service;

    ThreadStartCallback(MainService service) {
        this.service = service;
    }

    @Override
    public void onLoadScript(String script) {
        this.service.scriptThread = new Thread(this.service);
        this.service.scriptThread.start();
    }

    @Override
    public void onFailure() {
        Handler mainHandler = AppInitializer.getMainHandler();
        // When no main handler exists yet, the failure is dropped without any report.
        if (mainHandler != null) {
            mainHandler.obtainMessage(256).sendToTarget();
        }
    }
}
