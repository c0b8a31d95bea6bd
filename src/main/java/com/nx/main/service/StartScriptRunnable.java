package com.nx.main.service;

import com.nx.main.utils.AppInitializer;
import com.nx.main.utils.PrefsHelper;

/**
 * Feedback when a run begins: the menu is shown at its current position (save is false), then the
 * optional toast, the optional 1 s vibration (on by default), and the stop icon.
 */
class StartScriptRunnable implements Runnable {
    final ScriptRunner scriptRunner;

    StartScriptRunnable(ScriptRunner r) {
        this.scriptRunner = r;
    }

    @Override
    public void run() {
        this.scriptRunner.service.showFloatMenu(true, false, 1.0f, 0.5f);
        if (AppInitializer.isToastEnabled(this.scriptRunner.service)) {
            AppInitializer.showToast("开始运行");
        }
        if (PrefsHelper.getBoolean(this.scriptRunner.service.getApplicationContext(), "key_vibrate_switch", true)) {
            AppInitializer.vibrate(1000);
        }
        this.scriptRunner.service.resumeWithStopIcon();
    }
}
