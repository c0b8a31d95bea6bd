/*
 * Body of the script thread. It posts StartScriptRunnable, then wraps each AssistNative.start call
 * in plugin start and stop calls and in the service's scriptRunning flag.
 */
package com.nx.main.service;

import com.nx.assist.AssistNative;
import com.nx.main.utils.AppInitializer;
import com.nx.sdk.PluginAppProxy;
import com.nx.sdk.PluginLoader;

class ScriptRunner implements Runnable {
    final MainService service;

    ScriptRunner(MainService mainService) {
        this.service = mainService;
    }

    @Override
    public void run() {
        this.service.mainHandler.post(new StartScriptRunnable(this));
        while (true) {
            PluginAppProxy pluginAppProxy = PluginLoader.getInstance().getPluginAppProxy();
            if (pluginAppProxy != null) {
                pluginAppProxy.onScriptStart();
            }
            AppInitializer.setScriptRunning(this.service, true);
            AssistNative.start(true);
            AppInitializer.setScriptRunning(this.service, false);
            if (pluginAppProxy != null) {
                pluginAppProxy.onScriptStop();
            }
            AssistNative.notifyDbgStop();
            // If restart was set, the flag is cleared and the script is reloaded. A failed reload
            // ends the loop the same way as having no restart.
            if (!this.service.restart) break;
            this.service.restart = false;
            if (this.service.loadScript()) continue;
            break;
        }
        // Releasing runEnded wakes a StopTask waiting in acquire. It happens only after the loop,
        // so every restart round finishes first.
        this.service.runEnded.release();
        this.service.mainHandler.post(new StopScriptRunnable(this));
    }
}
