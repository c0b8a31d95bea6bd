/*
 * On success the response is logged and handed to a StringCallbackTask on the UpdateManager
 * activity's UI thread. Failure calls notifyFailure directly on the calling thread and drops the
 * message.
 */
package com.nx.main.utils;

import android.util.Log;

/**
 * Forwards a successful response to the UI thread.
 */
class UiUpdateCallback implements HttpClientUtil.HttpCallback {
    final UpdateManager activity;

    UiUpdateCallback(UpdateManager manager) {
        activity = manager;
    }

    @Override
    public void onFailure(String content) {
        activity.notifyFailure();
    }

    @Override
    public void onSuccess(String content) {
        Log.i("NX", "ui show" + content);
        activity.activity.runOnUiThread(new StringCallbackTask(this, content));
    }
}
