/*
 * Forwards the outcome of a file download to the UpdateManager's handler. Failure posts
 * showDownloadError, success posts a FileReadyTask, and the response text is ignored in both
 * cases.
 */
package com.nx.main.utils;

import java.io.File;

/**
 * Handles the update APK download.
 */
class ApkDownloadCallback implements HttpClientUtil.HttpCallback {
    final UpdateManager activity;
    final File file;

    ApkDownloadCallback(UpdateManager manager, File file) {
        this.activity = manager;
        this.file = file;
    }

    @Override
    public void onFailure(String content) {
        activity.handler.post(activity::showDownloadError);
    }

    @Override
    public void onSuccess(String content) {

        activity.handler.post(new FileReadyTask(this));
    }
}
