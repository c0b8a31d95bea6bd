package com.nx.main.utils;

import java.io.File;

/**
 * Handles a script download, with success and failure swapped by this callback convention.
 */
class ScriptDownloadCallback implements HttpClientUtil.HttpCallback {
    final UpdateManager activity;
    final File file;

    ScriptDownloadCallback(UpdateManager manager, File file) {
        this.activity = manager;
        this.file = file;
    }

    @Override
    public void onSuccess(String content) {
        activity.handler.post(activity::showDownloadError);
    }

    @Override
    public void onFailure(String content) {

        // The ready-file step runs through the manager's handler, on that handler's thread.
        activity.handler.post(new FileReadyTask(this));
    }
}
