package com.nx.sdk;

import java.lang.reflect.Method;

/**
 * Forwards the host's script lifecycle to the loaded base plugin: the static methods of the same
 * name on its com.nx.sdk.plugin.PluginEntry. A hook the plugin does not have is skipped.
 */
public class PluginAppProxy {
    private final PluginApkLoader plugin;

    public PluginAppProxy(PluginApkLoader plugin) {
        this.plugin = plugin;
    }

    public void beforeScriptLoad(String scriptPath) {
        invoke("beforeScriptLoad", new Class[]{String.class}, scriptPath);
    }

    public void afterScriptLoaded(String scriptPath, boolean loaded) {
        invoke("afterScriptLoaded", new Class[]{String.class, boolean.class}, scriptPath, loaded);
    }

    public void onScriptStart() {
        invoke("onScriptStart", new Class[0]);
    }

    public void onScriptStop() {
        invoke("onScriptStop", new Class[0]);
    }

    private void invoke(String name, Class[] types, Object... args) {
        try {
            // The class is looked up on each call. getDeclaredMethod needs exact types, so
            // boolean.class rather than Boolean.class.
            Method method = plugin.loadClass("com.nx.sdk.plugin.PluginEntry").getDeclaredMethod(name, types);
            method.invoke(null, args);
        } catch (Exception e) {
            SdkUtils.logError(name + ":" + e.toString());
        }
    }
}
