/*
 * Context wrapper that sends asset, resource and class-loader lookups to a PluginApkLoader and
 * delegates everything else to the wrapped host context.
 */
package com.nx.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

public class PluginContext extends ContextWrapper {
    private PluginApkLoader loader = null;

    public PluginContext(Context base, PluginApkLoader loader) {
        super(base);
        this.loader = loader;
    }

    private Context unwrap(Context base) {
        Context recv = base;
        // Peels off every ContextWrapper layer, e.g. an Activity passed as base yields the
        // innermost non-wrapper context beneath it.
        while (recv instanceof ContextWrapper) {
            recv = ((ContextWrapper) recv).getBaseContext();
        }
        return recv;
    }

    @Override
    public AssetManager getAssets() {
        return loader.getAssets();
    }

    @Override
    public Context getBaseContext() {
        // Returns the innermost context rather than the directly wrapped one.
        Context base = super.getBaseContext();
        return unwrap(base);
    }

    @Override
    public ClassLoader getClassLoader() {
        return loader.getClassLoader();
    }

    @Override
    public Resources getResources() {
        return loader.getResources();
    }
}
