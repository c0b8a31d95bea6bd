package com.nx.sdk;

class ScriptRunnable implements java.lang.Runnable {
    final ProxyPluginContext host;

    ScriptRunnable(ProxyPluginContext host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            if (ProxyPluginContext.mScript != null) {
                ProxyPluginContext.mScript.getLoadState();
            }
        } catch (Exception unused) {
        }
    }
}
