package com.nx.sdk.plugin;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test fixture: the base plugin's entry class, which normally comes from the downloaded base APK.
 * The plugin's class loader finds it through its parent (the test class path) and records each call.
 */
public class PluginEntry {
    /**
     * Written from plugin and service threads and read by the test thread, hence a thread-safe
     * list; entries keep call order.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * volatile so the test thread sees values set from the plugin thread.
     */
    public static volatile Context host;
    public static volatile Context plugin;
    public static volatile Runnable runner;

    public static void main(Context hostContext, Context pluginContext, Runnable mainRunner) {
        host = hostContext;
        plugin = pluginContext;
        runner = mainRunner;
        calls.add("main");
    }

    public static void beforeScriptLoad(String scriptPath) {
        calls.add("beforeScriptLoad");
    }

    public static void afterScriptLoaded(String scriptPath, boolean loaded) {
        calls.add("afterScriptLoaded:" + loaded);
    }

    public static void onScriptStart() {
        calls.add("onScriptStart");
    }

    public static void onScriptStop() {
        calls.add("onScriptStop");
    }
}
