/*
 * Gives a plugin APK at a given path its own AssetManager, Resources and PluginContext, while
 * loading classes through the class loader passed in. The constructor creates an AssetManager by
 * reflection and registers the plugin path with addAssetPath. It then builds Resources from the
 * host context's display metrics and configuration, taken from AdManager. PluginContext reads the
 * assets, resources and class loader back through the getters.
 */
package com.nx.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

public class PluginApkLoader {
    private ClassLoader classLoader = null;
    private Class pluginClass = null;
    private AssetManager assetManager = null;
    private String pluginPath;
    private Resources resources = null;
    private PluginContext pluginContext = null;
    private Method addAssetPathMethod = null;
    private Method invokeMethod = null;

    public PluginApkLoader(String pluginPath, ClassLoader parent) {
        this.pluginPath = pluginPath;
        classLoader = parent;

        AssetManager assetManager = null;
        // If any step throws, the exception is dropped and every field not yet assigned stays
        // null, so the getters can return null.
        try {
            assetManager = AssetManager.class.newInstance();

            Method method = assetManager.getClass().getMethod("addAssetPath", String.class);
            method.invoke(assetManager, pluginPath);
            this.assetManager = assetManager;

            // AdManager must already hold a context before a loader is constructed.
            Resources superRes = AdManager.getInstance().getContext().getResources();
            resources = new Resources(this.assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
            pluginContext = new PluginContext(AdManager.getInstance().getContext(), this);
        } catch (Exception ex) {
        }
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public AssetManager getAssets() {
        return assetManager;
    }

    public Context getContext() {
        return pluginContext;
    }

    public Resources getResources() {
        return resources;
    }

    public Class<?> loadClass(String className) {
        Class<?> ret = null;
        try {
            // The class is initialized on load; if it is not found, the stack trace is printed and
            // null is returned.
            ret = Class.forName(className, true, classLoader);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
