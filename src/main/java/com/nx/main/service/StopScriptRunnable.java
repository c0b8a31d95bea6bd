package com.nx.main.service;

import com.nx.main.utils.AppInitializer;

/**
 * Runs when the script finishes. It clears the running flag so the next start is accepted.
 */
class StopScriptRunnable implements Runnable {
    final ScriptRunner scriptRunner;

    StopScriptRunnable(ScriptRunner r) {
        this.scriptRunner = r;
    }

    @Override
    public void run() {
        this.scriptRunner.service.scriptRunning = false;
        this.scriptRunner.service.resumeWithPlayIcon();
        if (AppInitializer.isToastEnabled(this.scriptRunner.service)) {
            AppInitializer.showToast("停止运行");
        }
    }
}
