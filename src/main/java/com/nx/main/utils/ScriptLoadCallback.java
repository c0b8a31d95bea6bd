package com.nx.main.utils;

class ScriptLoadCallback implements HttpClientUtil.HttpCallback {
    final UpdateChecker updater;
    final String tag;

    ScriptLoadCallback(UpdateChecker checker, String string) {
        updater = checker;
        tag = string;
    }

    @Override
    public void onFailure(String string) {
        updater.listener.onFailure();
    }

    @Override
    public void onSuccess(String string) {
        // The device tag passed in at construction is forwarded.
        updater.listener.onNoScript(tag);
    }
}
