/*
 * Context that uses the host app for everything except assets, resources and class loading. Those
 * come from the plugin's ApkLoader, so plugin code finds the contents of its own APK.
 */
package com.nx.assist.lua;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

public class PluginContext extends ContextWrapper {
    private ApkLoader pluginLoader = null;

    public PluginContext(Context hostContext, ApkLoader pluginLoader){
        super(hostContext);
        this.pluginLoader = pluginLoader;
    }

    /**
     * Follows nested wrappers until it reaches a context that is not a ContextWrapper, and returns
     * that context.
     */
    private Context unwrapContext(Context context){
        while(context instanceof ContextWrapper){
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    @Override
    public AssetManager getAssets() {
        return pluginLoader.getAssets();
    }

    @Override
    public Context getBaseContext() {
        return unwrapContext(super.getBaseContext());
    }

    @Override
    public ClassLoader getClassLoader() {
        return pluginLoader.getPluginLoader();
    }

    @Override
    public Resources getResources() {
        return pluginLoader.getResources();
    }
}
