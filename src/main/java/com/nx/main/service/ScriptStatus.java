package com.nx.main.service;

public interface ScriptStatus {
    int getLoadState();

    int getScriptCount();

    int getErrorCode();

    void setLoadListener(OnLoadListener listener);

    boolean isScriptLoaded();

    boolean isRunning();

    int getLaunchState();
}
