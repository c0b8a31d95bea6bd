/*
 * Reports a script download to the UpdateChecker's listener. Success passes the stored scriptPath
 * rather than the response text, and failure drops its message.
 */
package com.nx.main.utils;

class ScriptLoadCallback implements HttpClientUtil.HttpCallback {
    final UpdateChecker updater;
    final String scriptPath;

    ScriptLoadCallback(UpdateChecker checker, String scriptPath) {
        updater = checker;
        this.scriptPath = scriptPath;
    }

    @Override
    public void onFailure(String string) {
        updater.listener.onFailure();
    }

    @Override
    public void onSuccess(String string) {
        updater.listener.onLoadScript(scriptPath);
    }
}
