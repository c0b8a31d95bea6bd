package com.nx.assist;

/**
 * Single no-argument notification for when the UI is ready.
 */
public interface UiReadyCallback {
    void onUiReady();
}
