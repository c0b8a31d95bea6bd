package com.nx.sdk;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Test helper: fresh sdk singletons per test (Robolectric keeps statics), and polling for worker threads. */
public class SdkTestSupport {
    /**
     * Nulls each class's static "instance", so the next getInstance builds a fresh one.
     */
    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{AppUpdater.class, PluginLoader.class, AdManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        com.nx.sdk.plugin.PluginEntry.calls.clear();
    }

    /**
     * Up to 100 checks 50 ms apart, about 5 seconds, then one last check.
     */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.call();
    }
}
