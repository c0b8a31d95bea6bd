package com.nx.main.activity;

import com.nx.main.utils.UpdateManager;

/**
 * On failure, schedules the splash start and clears initThread so a later init can create a new
 * thread.
 */
class ContinueStartCallback implements UpdateManager.UpdateCallback {
    final UpdateCheckTask task;

    ContinueStartCallback(UpdateCheckTask task) {
        this.task = task;
    }

    public void onFailure() {
        // When the check fails, startup goes on as if there were no update.
        this.task.activity.scheduleStart();
        this.task.activity.initThread = null;
    }
}
