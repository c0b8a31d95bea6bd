/*
 * Runnable that stops the static script held by ProxyPluginContext when one is set; any exception
 * thrown while stopping is swallowed.
 */
package com.nx.sdk;

class StopScriptTask implements java.lang.Runnable {
    final ProxyPluginContext host;

    StopScriptTask(ProxyPluginContext host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            if (ProxyPluginContext.mScript != null) {
                ProxyPluginContext.mScript.stopScript();
            }
        } catch (Exception unused) {
        }
    }
}
