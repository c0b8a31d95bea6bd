/*
 * Receives the update check's HTTP outcome: failures are logged and sent to the checker's
 * listener, and successful bodies are parsed against the saved target path.
 */
package com.nx.main.utils;

import android.util.Log;

class DownloadCallback implements HttpClientUtil.HttpCallback {
    final UpdateChecker owner;
    final String targetPath;

    DownloadCallback(UpdateChecker owner, String targetPath) {
        this.owner = owner;
        this.targetPath = targetPath;
    }

    @Override
    public void onFailure(String err) {
        Log.i("NX", "err:" + err);
        owner.listener.onFailure();
    }

    @Override
    public void onSuccess(String body) {
        owner.parseResponse(body, targetPath);
    }
}
