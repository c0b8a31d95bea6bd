package com.nx.main.service;

/**
 * Contract for script control: start, stop, pause toggle, load and status queries, plus a listener
 * for loaded views.
 */
public interface ScriptStatus {
    int stopScript();

    int startScript();

    int togglePause();

    void setLoadListener(OnLoadListener listener);

    boolean isScriptLoaded();

    boolean loadScript();

    int getLaunchState();
}
