package com.nx.sdk;

import android.content.Context;

import java.io.File;

import dalvik.system.DexClassLoader;

/**
 * Where the base plugin is kept: files/plugin/base.apk, with the download beside it.
 */
public class PluginManager {
    private Context context;
    private File pluginDir;

    public void init(Context context) {
        this.context = context;
        this.pluginDir = new File(context.getFilesDir(), "plugin");
        // The mkdirs result is ignored; an existing folder is fine.
        this.pluginDir.mkdirs();
    }

    public String getBaseApkPath() {
        return new File(pluginDir, "base.apk").getAbsolutePath();
    }

    public String getDownloadApkPath() {
        return new File(pluginDir, "download.apk").getAbsolutePath();
    }

    /** The md5 of the kept base plugin, or "" when there is none. */
    public String getBaseApkMd5() {
        String md5 = FileMd5Util.computeMd5(getBaseApkPath());
        return md5 == null ? "" : md5;
    }

    public PluginApkLoader loadBasePlugin() throws Exception {
        String apkPath = getBaseApkPath();
        // DexClassLoader needs a writable folder for optimised dex, kept here as files/plugin/dex.
        File dexDir = new File(pluginDir, "dex");
        dexDir.mkdirs();
        // The host's class loader is the parent, so classes it can load are taken from the host
        // first.
        PluginApkLoader plugin = new PluginApkLoader(apkPath, new DexClassLoader(apkPath, dexDir.getAbsolutePath(), null, context.getClassLoader()));
        // Each load replaces the proxy the PluginLoader singleton hands out.
        PluginLoader.getInstance().pluginAppProxy = new PluginAppProxy(plugin);
        return plugin;
    }
}
