/*
 * Runnable that gives the application to the plugin loader and then tries to start a plugin from
 * the splash activity. MainActivity is launched only when no plugin starts. The splash activity
 * finishes in both cases.
 */
package com.nx.main.activity;

import android.content.Intent;

import com.nx.sdk.PluginLoader;

class SplashStartTask implements Runnable
{
    final SplashActivity activity;

    SplashStartTask(SplashActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        PluginLoader.getInstance().onReady(activity.getApplication());
        // 优先加载插件
        if (!PluginLoader.getInstance().start(activity)) {
            // 插件未启动时才启动主界面
            Intent mainIntent = new Intent(activity, MainActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(mainIntent);
        }
        activity.finish();
    }
}
