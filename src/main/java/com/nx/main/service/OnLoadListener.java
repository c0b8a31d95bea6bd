package com.nx.main.service;

import android.view.View;

/**
 * Receives a View once loading finishes; ScriptStatus.setLoadListener registers one.
 */
public interface OnLoadListener {
    void onLoad(View view);
}
