package com.nx.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppUpdater {
    private java.util.concurrent.atomic.AtomicBoolean downloading = new java.util.concurrent.atomic.AtomicBoolean(false);
    private java.util.concurrent.atomic.AtomicBoolean initialized = new java.util.concurrent.atomic.AtomicBoolean(false);
    private PluginManager pluginManager = null;
    private static AppUpdater instance;

    public static AppUpdater getInstance()
    {
        synchronized (AppUpdater.class) {
            if (AppUpdater.instance == null) {
                AppUpdater.instance = new AppUpdater();
            }
        }
        return AppUpdater.instance;
    }

    private void loadPlugin(android.app.Activity activity, Runnable runner) throws Exception{
		PluginApkLoader pluginLoader = this.pluginManager.loadBasePlugin();
        SdkUtils.logError("apk=>" + pluginLoader);
		Class entryClass = pluginLoader.loadClass("com.nx.sdk.plugin.PluginEntry");
		Method mainMethod = entryClass.getDeclaredMethod("main", new Class[] { Context.class, Context.class, Runnable.class });
		Object[] args = new Object[3];
		args[0] = activity;
		args[1] = pluginLoader.getContext();
		args[2] = runner;
		mainMethod.invoke(null, args);
    }

    final void checkUpdate(android.app.Activity activity, Runnable runner) {
        try {
            UpdateInfo info = SdkUtils.readUpdateInfo();
            String md5 = this.pluginManager.getBaseApkMd5();
            if (info != null) {
                if (TextUtils.isEmpty(md5) || md5.compareToIgnoreCase(info.md5) != 0) {
                    if (this.downloading.getAndSet(true) == false) {
                        Thread downloadThread = new Thread(new DownloadTask(this, info));
                        downloadThread.start();
                    }
                } else {
                    loadPlugin(activity, runner);
                    return;
                }
            } else if(TextUtils.isEmpty(md5)==false){
                loadPlugin(activity, runner);
                return;
            }
        } catch (Exception e) {
            SdkUtils.logError("checkUpdate:" + e.toString());
        }
        runner.run();
    }

    public void init(android.content.Context context) {
        this.pluginManager = new PluginManager();
        this.pluginManager.init(context);
    }

    public synchronized void launch(Activity activity, Runnable runner) {
        Thread executor = new Thread(new ActivityTask(this, activity, runner));
        executor.start();
    }

    void downloadApk(String downloadUrl, String expectedMd5) {
        String downloadPath = this.pluginManager.getDownloadApkPath();

        SdkUtils.logError("download=>"+downloadUrl+"=>"+downloadPath+"=>"+expectedMd5);

        if (SdkUtils.downloadFile(downloadUrl, downloadPath)) {
            try {
                String actualMd5 = FileMd5Util.computeMd5(downloadPath);
                SdkUtils.logError("download succ=>" + actualMd5 + "=>" + expectedMd5);

                if (actualMd5.compareToIgnoreCase(expectedMd5) == 0) {
                    SdkUtils.copyFile(new File(downloadPath), new File(this.pluginManager.getBaseApkPath()));
                }
            } catch (Exception e) {
                SdkUtils.logError("downloadApk:" + e.toString());
            }
        } else {
            SdkUtils.logError("download failed");
        }
    }
}
