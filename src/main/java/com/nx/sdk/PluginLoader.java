package com.nx.sdk;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

/**
 * Entry point of the base plugin for the host: AppUpdater checks and keeps the plugin, this decides
 * who opens the main screen.
 */
public class PluginLoader {
    private static PluginLoader instance;
    private PluginManager manager;
    /**
     * Set by PluginManager.loadBasePlugin, hence package-private.
     */
    PluginAppProxy pluginAppProxy;

    /**
     * synchronized so concurrent first calls still create one instance.
     */
    public static synchronized PluginLoader getInstance() {
        if (instance == null) {
            instance = new PluginLoader();
        }
        return instance;
    }

    /**
     * Must run before start, since manager is null until then.
     */
    public void onReady(Application application) {
        manager = new PluginManager();
        manager.init(application);
        AppUpdater.getInstance().init(application);
    }

    /**
     * True when a base plugin is kept: it is loaded (after the update check) and takes over, with the
     * main screen as its runner. False when there is none: the update check still runs, to keep a
     * plugin for the next launch, and the caller opens the main screen.
     */
    public boolean start(Activity activity) {
        // A plugin counts as kept when getBaseApkMd5 is non-empty.
        boolean hasPlugin = !TextUtils.isEmpty(manager.getBaseApkMd5());
        AppUpdater.getInstance().launch(activity, hasPlugin ? new MainActivityStarter(activity) : new NoOpRunnable());
        return hasPlugin;
    }

    /** The loaded base plugin's script hooks, or null while no plugin is loaded. */
    public PluginAppProxy getPluginAppProxy() {
        return pluginAppProxy;
    }
}
